/* Stands in for the native library "icu4c" (Unicode support loaded by MyApplication before dandm).
 * The app calls no native method of it, so it only has to load. */
