/*
 * Lists the kinds of permission request. Each ordinal serves as a request code for the permission
 * library, and valueOf(int) maps a code back.
 */
package com.sylelor;

public enum GSPermissionEnum {
    NONE,
    RECORD_AUDIO,
    RECORD_AUDIO_FOR_VOICE,
    SMS_ASK,
    SMS_SDK_MIMOPAY,
    SMS_SDK_CODAPAY,
    READ_PHONE_STATE,
    WRITE_EXTERNAL_STORAGE,
    WRITE_EXTERNAL_STORAGE_GSCaptureToAlbum,
    WRITE_EXTERNAL_STORAGE_GSPicker;

    /**
     * Example: 7 gives WRITE_EXTERNAL_STORAGE, while -1 or 10 fall outside values() and give NONE.
     */
    public static GSPermissionEnum valueOf( int value )
    {
        try
        {
            return values()[value];
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            return NONE;
        }
    }
}
