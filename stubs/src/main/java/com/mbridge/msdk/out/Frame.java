// Stand-in for the Mintegral SDK (com.mbridge.msdk): a group of native ads (never sent by this stand-in).
package com.mbridge.msdk.out;

public class Frame {
}
