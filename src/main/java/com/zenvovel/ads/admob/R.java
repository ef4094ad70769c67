package com.zenvovel.ads.admob;

public final class R {}
