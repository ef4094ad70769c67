/*
 * Empty interface, implemented by SearchRepositoryImpl without adding any members to it.
 */
package com.tordato.countryradios.repositories.search

interface SearchRepository {

}
