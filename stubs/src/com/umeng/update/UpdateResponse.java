// Stand-in for the Umeng update agent (package com.umeng.update), which no served Maven package provides
// (the served umeng analytics 6.0.1 holds no update classes). Only the members the app calls: there is no
// update service here, so every check answers that no newer version is available.
package com.umeng.update;

/**
 * What a check found; no check here finds a newer version, so none is ever handed on.
 */
public class UpdateResponse {
}
