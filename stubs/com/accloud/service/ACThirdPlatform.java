/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: third-party login platforms. */
package com.accloud.service;

public enum ACThirdPlatform { WEIXIN }
