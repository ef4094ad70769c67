/*
 * Picks the four radio stations shown in a notification, plus a schedule delay, from a layout
 * stored in Firebase Remote Config. getSuggestionsParameters reads that layout's JSON and falls
 * back to an embedded default. parseRemoteJson and parseItems turn it into four rows, each an
 * ordered list of station sources. invoke starts every source loading at once, then walks the rows
 * and pads short results. If anything throws, it replaces the whole selection with remote top
 * stations, and it cancels unused loads before returning.
 */
package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import org.json.JSONObject

class GetNotificationSuggestionsUseCase(
    private val userContentRepository: UserContentRepository,
    private val getRemoteTopStations: GetRemoteTopStationsUseCase,
    private val getRecommendedItems: GetRecommendedItemsUseCase
) {
    /**
     * Each source is read through one shared iterator, so every row that names a source takes that
     * source's next item rather than its first.
     */
    suspend operator fun invoke(): NotificationSuggestionsData = coroutineScope {
        val suggestionsParams = getSuggestionsParameters()

        val radios = mutableListOf<Radio>()

        // All sources are loaded concurrently up front
        val topsStations = async { userContentRepository.getRemotePopularRadios(4).iterator() }
        val recentStations = async { userContentRepository.getLastPlayedRadios(4).iterator() }
        val favoriteStations = async { userContentRepository.getFavoriteRadios(4).iterator() }
        val recommendedStation = async {
            getRecommendedItems(4).orEmpty().iterator()
        }

        val getStationById = { id: Long -> Radio.get(MyApplication.getInstance().daoSession, id) }

        // Returns null when the top list runs out instead of throwing. Tops rows and the fallback
        // loop below share this iterator, so together they never draw the same position twice.
        val nextTopStation = suspend { topsStations.await().takeIf(Iterator<*>::hasNext)?.next() }

        runCatching {
            for (itemsRow in suggestionsParams.positions) {
                var added = false

                // Each row contributes at most one station: the first usable one
                for (type in itemsRow) {
                    val radio = when (type) {
                        is SuggestionsRemoteData.ItemType.CustomPlayable -> {
                            getStationById(type.id)
                        }
                        // Calling next() on an exhausted iterator, or a failed cast, yields null
                        // here, so the row moves on to its next source.
                        SuggestionsRemoteData.ItemType.Recent -> runCatching { recentStations.await().next().selectable as Radio }.getOrNull()
                        SuggestionsRemoteData.ItemType.Tops -> nextTopStation()
                        SuggestionsRemoteData.ItemType.Favorite -> runCatching { favoriteStations.await().next().selectable as Radio }.getOrNull()
                        SuggestionsRemoteData.ItemType.Recommended -> runCatching { recommendedStation.await().next() as Radio }.getOrNull()
                    }

                    // Checks for cancellation between items, so a cancelled caller does not keep
                    // waiting on further source loads.
                    ensureActive()

                    // A station already chosen is skipped, so one found in several sources appears
                    // once and the row tries its next source.
                    if (radio != null && radio !in radios) {
                        radios.add(radio)
                        added = true
                        break
                    }
                }

                // Nothing from this row was usable, take the next top station not yet chosen
                if (!added) {
                    var radio: Radio?
                    do {
                        radio = nextTopStation()
                    } while (radio != null && radio in radios)

                    if (radio != null) {
                        radios.add(radio)
                    }
                }

                ensureActive()

                if (radios.size >= 4) {
                    break
                }
            }

            // If we added less than 4 stations,
            // just repeat the last one
            if (radios.size < 4) {
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("Not enough items for the notification (size=${radios.size})"))
                // For example, [A, B] becomes [A, B, B, B]. An empty list makes last() throw,
                // which sends control to the failure branch below.
                repeat(4 - radios.size) { radios += radios.last() }
            }
        }.onFailure { throwable ->
            FirebaseCrashlytics.getInstance().recordException(throwable)

            // Partial picks are dropped so the result comes entirely from the remote top stations.
            radios.clear()
            radios.addAll(getRemoteTopStations(4))
        }

        // coroutineScope waits for its children, so loads still running must be cancelled or the
        // call would wait for results it no longer uses.
        topsStations.cancel()
        recentStations.cancel()
        favoriteStations.cancel()
        recommendedStation.cancel()

        // The indexes 0 to 3 rely on the padding or fallback above having produced four entries.
        NotificationSuggestionsData(
            suggestionsParams.scheduleDelaySeconds,
            radios[0],
            radios[1],
            radios[2],
            radios[3],
        )
    }

    companion object {
        private fun parseItems(raw: String): List<SuggestionsRemoteData.ItemType> {
            val items = raw.split(",")
            if (items.isEmpty()) return listOf(SuggestionsRemoteData.ItemType.Tops)

            return items.map {
                // Tokens are trimmed and compared case-insensitively. A numeric token becomes a
                // custom station id and any other token becomes Tops, so "Recent, 123, foo" gives
                // [Recent, CustomPlayable(123), Tops].
                when (val item = it.trim().lowercase()) {
                    "top" -> SuggestionsRemoteData.ItemType.Tops
                    "recent" -> SuggestionsRemoteData.ItemType.Recent
                    "favorite" -> SuggestionsRemoteData.ItemType.Favorite
                    "recommended" -> SuggestionsRemoteData.ItemType.Recommended
                    else -> item.toLongOrNull()
                        ?.let { id -> SuggestionsRemoteData.ItemType.CustomPlayable(id) }
                        ?: SuggestionsRemoteData.ItemType.Tops
                }
            }
        }

        private fun parseRemoteJson(json: String): SuggestionsRemoteData {
            // These defaults, a delay of -1 and a single Tops source per row, remain for any field
            // that fails to parse.
            var scheduleDelay = -1
            var pos1 = listOf<SuggestionsRemoteData.ItemType>(SuggestionsRemoteData.ItemType.Tops)
            var pos2 = listOf<SuggestionsRemoteData.ItemType>(SuggestionsRemoteData.ItemType.Tops)
            var pos3 = listOf<SuggestionsRemoteData.ItemType>(SuggestionsRemoteData.ItemType.Tops)
            var pos4 = listOf<SuggestionsRemoteData.ItemType>(SuggestionsRemoteData.ItemType.Tops)

            try {
                val jsonObject = JSONObject(json)

                // Each field is guarded separately, so a missing or malformed key keeps its
                // default while the other keys are still read.
                protectCrash { scheduleDelay = jsonObject.getInt("schedule_delay") }
                protectCrash { pos1 = parseItems(jsonObject.getString("pos_1")) }
                protectCrash { pos2 = parseItems(jsonObject.getString("pos_2")) }
                protectCrash { pos3 = parseItems(jsonObject.getString("pos_3")) }
                protectCrash { pos4 = parseItems(jsonObject.getString("pos_4")) }

                return SuggestionsRemoteData(
                    scheduleDelaySeconds = scheduleDelay,
                    listOf(pos1, pos2, pos3, pos4)
                )
            } catch (throwable: Throwable) {
                // Reached when the text is not valid JSON, in which case every field keeps its
                // default.
                FirebaseCrashlytics.getInstance().recordException(throwable)

                return SuggestionsRemoteData(
                    scheduleDelaySeconds = scheduleDelay,
                    listOf(pos1, pos2, pos3, pos4)
                )
            }
        }

        private fun protectCrash(block: () -> Unit) {
            try {
                block()
            } catch (throwable: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }

        fun getSuggestionsParameters(): SuggestionsRemoteData {
            val defaultJson = """
                {
                    "schedule_delay": -1,
                    "pos_1": "recent",
                    "pos_2": "recent",
                    "pos_3": "recent",
                    "pos_4": "recent"
                }
            """.trimIndent()

            val firebaseValue = FirebaseRemoteConfig.getInstance()
                .getValue("NOTIF_WIDGET_ITEMS")

            val notifWidgetJson = runCatching {
                // Only values set remotely or as in-app defaults are used. Any other source, which
                // Remote Config reports when the key has no value, uses the embedded layout where
                // every row is recent. The layout is also used if asString throws.
                if (firebaseValue.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
                    || firebaseValue.source == FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT
                ) {
                    firebaseValue.asString()
                } else {
                    defaultJson
                }
            }.getOrDefault(defaultJson)

            return parseRemoteJson(notifWidgetJson)
        }
    }
}
