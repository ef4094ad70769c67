package com.garlano.coreprovider.ads

/**
 * Gives the keywords added to every ad request; null or empty adds none.
 */
interface AdKeywordsProvider {
    /**
     * Null and an empty list mean the same here: the request carries no keywords.
     */
    fun getAdKeywords(): List<String>?
}
