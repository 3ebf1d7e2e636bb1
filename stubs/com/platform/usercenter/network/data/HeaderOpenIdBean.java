// Stands in for the account SDK's open-id header bean (com.platform.usercenter.network.data);
// only its type is used here, as nobody is signed in.
package com.platform.usercenter.network.data;

public class HeaderOpenIdBean {
}
