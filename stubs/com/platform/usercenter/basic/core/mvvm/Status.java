// Stands in for the account SDK's load states (com.platform.usercenter.basic.core.mvvm.Status).
package com.platform.usercenter.basic.core.mvvm;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING,
    CANCELED
}
