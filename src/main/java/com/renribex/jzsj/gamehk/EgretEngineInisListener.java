package com.renribex.jzsj.gamehk;

import com.renribex.sdkproxy.entity.GameData;
import com.renribex.sdkproxy.entity.PayRes;
import com.renribex.sdkproxy.entity.Role;

/**
 * Engine and game script events, fired by EgretNativeImplActivity's external interfaces.
 */
public interface EgretEngineInisListener {

    void engineCompelte();

    void gamePay(PayRes payRes);

    void showCertification();

    void UploadRole(Role role);

    void gameData(GameData extend_info);
}
