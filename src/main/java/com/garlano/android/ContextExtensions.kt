package com.garlano.android

import android.content.Context
import android.view.LayoutInflater

/* returns the LayoutInflater of this context */
fun Context.getInflater(): LayoutInflater = LayoutInflater.from(this)
