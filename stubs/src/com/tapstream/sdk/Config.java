// Stand-in for Tapstream com.tapstream.sdk.Config.
package com.tapstream.sdk;

public class Config {
}
