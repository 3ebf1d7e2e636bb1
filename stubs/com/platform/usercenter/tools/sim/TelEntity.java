// Stands in for the account SDK's SIM card entity (com.platform.usercenter.tools.sim.TelEntity);
// only its type is used here.
package com.platform.usercenter.tools.sim;

public class TelEntity {
}
