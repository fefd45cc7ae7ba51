// Stand-in for Fyber's (DT Exchange) internal overlay type of its Ignite component (the project only
// names it).
package com.fyber.inneractive.sdk.ignite;

public interface h_2 {
}
