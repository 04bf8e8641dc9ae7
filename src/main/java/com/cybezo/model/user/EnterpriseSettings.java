package com.cybezo.model.user;

import java.io.Serializable;

/**
 * The enterprise's settings sent with the user info: whether audio and video previews are on.
 */
public class EnterpriseSettings implements Serializable {

    public boolean is_audio_enabled;

    public boolean is_video_enabled;
}
