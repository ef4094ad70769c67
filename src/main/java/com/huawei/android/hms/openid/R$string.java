/*
 * Holds int constants, one per string key, as static fields of a final class. All but two get
 * their values in their declarations; `push_cat_body` and `push_cat_head` get theirs once, in the
 * static initializer, when the class is initialized.
 */
package com.huawei.android.hms.openid;

/**
 * Declared final, so it cannot be subclassed; it holds only static fields, and callers read them
 * through the class name.
 */
public final class R$string {
    /**
     * A static final int with a constant initializer is a compile-time constant, so Java copies
     * its value into any code that refers to it; after changing a value here, recompile every
     * class that uses it.
     */
    public static final int app_name = 2131886519;
    /**
     * Blank final with no initializer, so it is not a compile-time constant: readers fetch it at
     * run time after class initialization, and a change here needs no recompiling of callers.
     */
    public static final int push_cat_body;
    public static final int push_cat_head;
    /**
     * Within this run, values rise by one in declaration order, e.g. `hms_abort` 2131886720 then
     * `hms_abort_message` 2131886721.
     */
    public static final int hms_abort = 2131886720;
    public static final int hms_abort_message = 2131886721;
    public static final int hms_base_google = 2131886722;
    public static final int hms_base_vmall = 2131886723;
    public static final int hms_bindfaildlg_message = 2131886724;
    public static final int hms_bindfaildlg_title = 2131886725;
    public static final int hms_cancel = 2131886726;
    public static final int hms_check_failure = 2131886727;
    public static final int hms_check_no_update = 2131886728;
    public static final int hms_checking = 2131886729;
    public static final int hms_confirm = 2131886730;
    public static final int hms_download_failure = 2131886731;
    public static final int hms_download_no_space = 2131886732;
    public static final int hms_download_retry = 2131886733;
    public static final int hms_downloading = 2131886734;
    public static final int hms_downloading_loading = 2131886735;
    public static final int hms_downloading_new = 2131886736;
    public static final int hms_gamebox_name = 2131886737;
    public static final int hms_install = 2131886738;
    public static final int hms_install_message = 2131886739;
    /**
     * The sequence skips here: `hms_install_message` is 2131886739 and `hms_retry` 2131886743, so
     * an id cannot be found by adding an offset to another.
     */
    public static final int hms_retry = 2131886743;
    public static final int hms_update = 2131886744;
    public static final int hms_update_continue = 2131886745;
    public static final int hms_update_message = 2131886746;
    public static final int hms_update_message_new = 2131886747;
    public static final int hms_update_nettype = 2131886748;
    public static final int hms_update_title = 2131886749;
    /**
     * This run is contiguous: 2131886957 through 2131886980 at `upsdk_updating` covers 24 fields
     * with 24 values.
     */
    public static final int upsdk_app_dl_installing = 2131886957;
    public static final int upsdk_app_download_info_new = 2131886958;
    public static final int upsdk_app_size = 2131886959;
    public static final int upsdk_app_version = 2131886960;
    public static final int upsdk_cancel = 2131886961;
    public static final int upsdk_checking_update_prompt = 2131886962;
    public static final int upsdk_choice_update = 2131886963;
    public static final int upsdk_connect_server_fail_prompt_toast = 2131886964;
    public static final int upsdk_detail = 2131886965;
    public static final int upsdk_getting_message_fail_prompt_toast = 2131886966;
    public static final int upsdk_install = 2131886967;
    public static final int upsdk_no_available_network_prompt_toast = 2131886968;
    public static final int upsdk_ota_app_name = 2131886969;
    public static final int upsdk_ota_cancel = 2131886970;
    public static final int upsdk_ota_force_cancel_new = 2131886971;
    public static final int upsdk_ota_notify_updatebtn = 2131886972;
    public static final int upsdk_ota_title = 2131886973;
    public static final int upsdk_storage_utils = 2131886974;
    public static final int upsdk_store_url = 2131886975;
    public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131886976;
    public static final int upsdk_third_app_dl_install_failed = 2131886977;
    public static final int upsdk_third_app_dl_sure_cancel_download = 2131886978;
    public static final int upsdk_update_check_no_new_version = 2131886979;
    public static final int upsdk_updating = 2131886980;

    static {
        // Java requires each blank static final to be assigned exactly once here; dropping either
        // line is a compile error.
        push_cat_body = 2131886934;
        push_cat_head = 2131886935;
    }
}
