/* Stand-in for the native library nsijphoih that app.init.NativeApplication loads: the library
 * itself can't be had, and nothing calls into it, so this empty one only lets the load succeed. */
