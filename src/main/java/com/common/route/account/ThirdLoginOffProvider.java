/*
 * Contract with two no-argument hooks, doLogOff and doLogOffSuccess.
 */
package com.common.route.account;

public interface ThirdLoginOffProvider {
    void doLogOffSuccess();

    void doLogOff();
}
