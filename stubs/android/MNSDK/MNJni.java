// Stand-in for the ManNiu camera SDK native constants: task types and task states, compared by ordinal.
package MNSDK;

public class MNJni {

    public static class MNTaskType {
        public enum MNAV_TASK_TYPE_t {
            MTT_P2P_REALPLAY,
            MTT_P2P_SD_PLAYBACK,
            MTT_CLOUD_ALARM
        }
    }

    public static class MNTaskStatusCode {
        public enum MNTASK_STATUS_CODE_t {
            MNTS_READY,
            MNTS_CONNECTING,
            MNTS_RUNNING,
            MNTS_PAUSED,
            MNTS_STOPPED,
            MNTS_CANCELING,
            MNTS_DESTROYED,
            MNTS_DEVICE_OFFLINE,
            MNTS_CONNECT_FAILED
        }
    }
}
