// Stand-in for the WeChat open SDK (the WeChat app can't run here): the WeChat app's answer.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    private final int type;

    /**
     * The SDK's BaseResp is abstract, without this constructor.
     */
    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
