// Stand-in for the archiving SDK's settings: the selected data types as a bit mask and the data-saving mode.
package com.tm.androidcopysdk;

public class AndroidCopySettings {
    public enum DataType {
        SMS(1), MMS(2), CallLogs(4);

        private final long mStatus;

        DataType(long status) {
            mStatus = status;
        }

        public long getStatusDataType() {
            return mStatus;
        }
    }

    public enum DataSaving { WIFI3G, WIFIOnly }

    private long mType;
    private DataSaving mData = DataSaving.WIFI3G;

    public void setType(long type) {
        mType = type;
    }

    public long getType() {
        return mType;
    }

    public void setData(DataSaving data) {
        mData = data;
    }

    public DataSaving getData() {
        return mData;
    }
}
