package com.landicorp.emv.comm.api;

/**
 * Stand-in for the Landi comm library's channel parameters (a device SDK, not served); the
 * simulated reader needs none of them.
 */
public class CommParameter {
}
