/*
 * JSON key names for the catalogue update payload, grouped by section. The sections are countries,
 * states, cities, genres, radios with their nested streams and cities, radio lists with their
 * details, and global operations. Short strings such as id, name and enabled recur across
 * sections, so each constant only has meaning inside an object of its own section.
 */
package com.garlano.mytuner.dataprovider.api;

public class APIResponseKeys
{
    /**
     * These are the same two names that BaseResponse in APIResponse maps, kept here as plain
     * constants.
     */
    public static final String KEY_UPDATE_ERROR = "error_code";
    public static final String KEY_UPDATE_ERROR_MESSAGE = "error_message";

    public static final String KEY_UPDATE_COUNTRIES = "countries";
    public static final String KEY_UPDATE_COUNTRY_ID = "id";
    public static final String KEY_UPDATE_COUNTRY_NAME = "name";
    /**
     * The country code comes from country_code, while the country insert in APIQueries names its
     * column code.
     */
    public static final String KEY_UPDATE_COUNTRY_CODE = "country_code";
    public static final String KEY_UPDATE_FLAG_URL = "flag_url";
    public static final String KEY_UPDATE_COUNTRY_ENABLED = "enabled";
    public static final String KEY_UPDATE_COUNTRY_USE_STATES = "use_states";
    public static final String KEY_UPDATE_COUNTRY_SHOW = "show_in_list";

    public static final String KEY_UPDATE_STATES = "states";
    public static final String KEY_UPDATE_STATE_ID = "id";
    public static final String KEY_UPDATE_STATE_COUNTRY_ID = "country_id";
    public static final String KEY_UPDATE_STATE_NAME = "name";
    public static final String KEY_UPDATE_STATE_ENABLED = "enabled";

    public static final String KEY_UPDATE_CITIES = "cities";
    public static final String KEY_UPDATE_CITY_ID = "id";
    public static final String KEY_UPDATE_CITY_COUNTRY_ID = "country_id";
    public static final String KEY_UPDATE_CITY_STATE_ID = "state_id";
    public static final String KEY_UPDATE_CITY_NAME = "name";
    public static final String KEY_UPDATE_CITY_LATITUDE = "latitude";
    public static final String KEY_UPDATE_CITY_LONGITUDE = "longitude";
    public static final String KEY_UPDATE_CITY_ENABLED = "enabled";

    public static final String KEY_UPDATE_GENRES = "genres";
    public static final String KEY_UPDATE_GENRE_ID = "id";
    public static final String KEY_UPDATE_GENRE_NAME = "name";
    public static final String KEY_UPDATE_GENRE_ENABLED = "enabled";

    public static final String KEY_UPDATE_RADIOS = "radios";
    public static final String KEY_UPDATE_RADIO_ID = "id";
    /**
     * The key n_ord recurs for radios, streams and global operations.
     */
    public static final String KEY_UPDATE_RADIO_NORD = "n_ord";
    public static final String KEY_UPDATE_RADIO_COUNTRY_ID = "country_id";
    public static final String KEY_UPDATE_RADIO_IMAGE_URL = "image_url";
    public static final String KEY_UPDATE_RADIO_NAME = "name";
    /**
     * These three array keys sit inside each radio object. genres and cities equal the top-level
     * section names, so their meaning depends on which object is being read.
     */
    public static final String KEY_UPDATE_RADIO_GENRES_ARRAY = "genres";
    public static final String KEY_UPDATE_RADIO_CITIES_ARRAY = "cities";
    public static final String KEY_UPDATE_RADIO_STREAMS_ARRAY = "streams";
    public static final String KEY_UPDATE_RADIO_ENABLED = "enabled";
    public static final String KEY_UPDATE_RADIO_HAS_METADATA = "has_metadata";
    public static final String KEY_UPDATE_RADIO_IGNORE_METADATA = "ignore_metadata";
    public static final String KEY_UPDATE_RADIO_HIDDEN = "hidden";
    public static final String KEY_UPDATE_RADIO_GEOLOCATION = "geolocation_codes";
    public static final String KEY_UPDATE_RADIO_STATUS = "status";


    /**
     * Keys of each element of a radio's streams array. The URL key is stream_url, not url.
     */
    public static final String KEY_UPDATE_RADIO_STREAM_ID = "id";
    public static final String KEY_UPDATE_RADIO_STREAM_QUALITY = "quality";
    public static final String KEY_UPDATE_RADIO_STREAM_NORD = "n_ord";
    public static final String KEY_UPDATE_RADIO_STREAM_URL = "stream_url";

    /**
     * Keys of each element of a radio's cities array; together they tie the radio to a city and a
     * frequency.
     */
    public static final String KEY_UPDATE_RADIO_CITY_ID = "city_id";
    public static final String KEY_UPDATE_RADIO_CITY_FREQUENCY = "frequency";

    public static final String KEY_UPDATE_LISTS = "radio_app_list";
    public static final String KEY_UPDATE_LIST_ID = "id";
    public static final String KEY_UPDATE_LIST_NAME = "name";
    public static final String KEY_UPDATE_LIST_RANK = "rank";

    public static final String KEY_UPDATE_LISTS_DETAILS = "radio_app_list_detail";
    /**
     * Each detail row links a list id to a radio id with a rank, matching the three columns of the
     * list-detail insert in APIQueries.
     */
    public static final String KEY_UPDATE_LIST_DETAIL_LIST_ID = "radio_app_list_id";
    public static final String KEY_UPDATE_LIST_DETAIL_RADIO_ID = "radio_id";
    public static final String KEY_UPDATE_LIST_DETAIL_RANK = "rank";

    /**
     * Each global op carries an id, a hidden flag and an order value, the same three values the
     * global-op UPDATE in APIQueries binds.
     */
    public static final String KEY_UPDATE_GLOBAL_OPS = "global_ops";
    public static final String KEY_UPDATE_GLOBAL_OP_ID = "id";
    public static final String KEY_UPDATE_GLOBAL_OP_HIDDEN = "hidden";
    public static final String KEY_UPDATE_GLOBAL_OP_NORD = "n_ord";

    /**
     * Top-level fields of the update reply that sit outside every section.
     */
    public static final String KEY_UPDATE_IS_FULL = "is_full";
    public static final String KEY_UPDATE_TIMESTAMP = "timestamp";
}
