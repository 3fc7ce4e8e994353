package com.zenbeno.unitysdk.share;

/**
 * Names shared with the Unity scene; a renamed value must be renamed there too.
 */
public class ShareDefine {
    // The Unity object that receives the SDK's social results.
    public static final String UNITY_SEND_GAMEOBJECT = "SocialWorker";
}
