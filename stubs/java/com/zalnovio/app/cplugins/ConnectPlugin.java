// Stand-in for the Facebook Connect Cordova plugin (a sign-in service's plugin, not served by any registry):
// the base class DeviceInfoEx extends. It offers no actions of its own.
package com.zalnovio.app.cplugins;

import org.apache.cordova.CordovaPlugin;

public class ConnectPlugin extends CordovaPlugin {
}
