package com.garlano.ituner.media.service2

/**
 * The play step of the presenter, whose loading update [MediaService2PresenterPlay1_1] shows.
 */
class MediaService2PresenterPlay1(val presenter: MediaService2Presenter)
