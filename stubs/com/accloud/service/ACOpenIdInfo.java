/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a third-party login linked to the account. */
package com.accloud.service;

public class ACOpenIdInfo {
}
