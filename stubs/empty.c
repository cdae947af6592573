/*
 * Stand-in for FMOD's native side: built as the empty libraries libfmodL.so (the FMOD engine) and
 * libstlport_shared.so (its C++ runtime), which com.dravoria.voicechanger.MainActivity loads before
 * libexample. Nothing of them is called from Java, so they hold nothing.
 */
