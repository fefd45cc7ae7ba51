// Stand-in for Maticoo's internal banner component type (the project only names it).
package com.zmaticoo.sdk.flow.components.banner;

public interface h_2 {
}
