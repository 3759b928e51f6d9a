// Plain stand-in for the share SDK com.tencent.mm.sdk: the type of BaseApplication.weixinApi. Nothing
// calls it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
