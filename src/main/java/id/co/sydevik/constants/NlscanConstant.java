/*
 * Holds shared constants for UHF tag reading: a fixed list of column labels, an intent action and
 * extra key for tag results, four trigger-mode setting keys, and integer message codes.
 */
package id.co.sydevik.constants;

public interface NlscanConstant {
    /**
     * Eight labels in a fixed order: sequence number, epcId, count, antenna, protocol, RSSI,
     * frequency and extra data.
     */
    public static final String[] Coname = {"序号", "epcId", "次数", "天线", "协议", "RSSI", "频率", "附加数据"};
    public static final String ACTION_UHF_RESULT_SEND = "nlscan.intent.action.uhf.ACTION_RESULT";
    public static final String EXTRA_TAG_INFO = "tag_info";

    public static final String TRIGGER_MODE_MAIN = "uhf_trigger_mode_main";
    public static final String TRIGGER_MODE_LEFT = "uhf_trigger_mode_left";
    public static final String TRIGGER_MODE_RIGHT = "uhf_trigger_mode_right";
    public static final String TRIGGER_MODE_BACK = "uhf_trigger_mode_black";

    /**
     * Codes 1 through 8, each distinct within this group.
     */
    public static final int MSG_REFRESH_RESULT_LIST = 1;
    public static final int MSG_DISMISS_DIALOG = 2;
    public static final int MSG_POWER_ON_COMPLETE = 3;
    public static final int MSG_UPDATE_VIEW = 4;
    public static final int MSG_RESTORE_SUCCESS = 5;
    public static final int MSG_RESTORE_FAILED = 6;
    public static final int MSG_RELOAD_MODULE_DELAY = 7;
    public static final int MSG_LOAD_MODULE_COMPLETED = 8;
    public static final int MSG_UHF_POWER_ON = 1;
}
