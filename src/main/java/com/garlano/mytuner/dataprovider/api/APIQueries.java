/*
 * SQL statements for storing API update data in SQLite. Each uses ? placeholders that must be
 * bound in the order its column list gives. The INSERT OR REPLACE statements overwrite any row
 * whose key already exists, and the DELETE statements empty whole tables.
 */
package com.garlano.mytuner.dataprovider.api;

public class APIQueries
{
    /**
     * On a key conflict, SQLite deletes the old row and inserts the new one, so any table column
     * not listed in a statement is reset to its default rather than kept.
     */
    public static final String QUERY_INSERT_REPLACE_COUNTRY     = "INSERT OR REPLACE INTO country (id, name, flag_url, code, use_states, show_in_list) VALUES (?,?,?,?,?,?)";
    public static final String QUERY_INSERT_REPLACE_STATE       = "INSERT OR REPLACE INTO state (id, name, country) VALUES (?,?,?)";
    public static final String QUERY_INSERT_REPLACE_CITY        = "INSERT OR REPLACE INTO city (id, name, state, country, latitude, longitude) VALUES (?,?,?,?,?,?)";
    public static final String QUERY_INSERT_REPLACE_GENRE       = "INSERT OR REPLACE INTO genre (id, name) VALUES (?,?)";
    public static final String QUERY_INSERT_REPLACE_RADIOS_CITIES = "INSERT OR REPLACE INTO radios_cities(radio, city, frequency) VALUES(?, ?, ?)";
    public static final String QUERY_INSERT_REPLACE_RADIOS_GENRES  = "INSERT OR REPLACE INTO radios_genres(radio, genre) VALUES(?, ?)";
    public static final String QUERY_INSERT_REPLACE_STREAM      = "INSERT OR REPLACE INTO stream(id, radio, quality, url, rank) VALUES(?, ?, ?, ?, ?)";
    public static final String QUERY_INSERT_REPLACE_RADIO_LIST  = "INSERT OR REPLACE INTO radio_list (id, name, rank) VALUES (?,?,?)";
    public static final String QUERY_INSERT_REPLACE_RADIO_LIST_DETAIL = "INSERT OR REPLACE INTO radio_list_detail (radio_list, radio, rank) VALUES (?,?,?)";
    public static final String QUERY_INSERT_REPLACE_RADIOS      = "INSERT OR REPLACE INTO radio (id, name, ord, country, image_url, has_metadata, hidden, ignore_metadata, geolocation_codes, status) VALUES (?,?,?,?,?,?,?,?,?,?)";
    /**
     * Despite the INSERT prefix, this is an UPDATE. Bind hidden, then ord, then id. An id with no
     * row changes nothing.
     */
    public static final String QUERY_INSERT_REPLACE_GLOBAL_OP   = "UPDATE radio SET hidden=(?),ord=(?) WHERE id=(?)";

    /**
     * None of these has a WHERE clause, so each removes every row of its table.
     */
    public static final String QUERY_DELETE_ALL_COUNTRIES       = "DELETE FROM country";
    public static final String QUERY_DELETE_ALL_STATES          = "DELETE FROM state";
    public static final String QUERY_DELETE_ALL_CITIES          = "DELETE FROM city";
    public static final String QUERY_DELETE_ALL_GENRES          = "DELETE FROM genre";
    public static final String QUERY_DELETE_ALL_LISTS           = "DELETE FROM radio_list";
    public static final String QUERY_DELETE_ALL_LIST_DETAILS    = "DELETE FROM radio_list_detail";
}
