/* Stand-in for the Open Measurement SDK service script (the partner build's omsdk-v1.js cannot be had): it only marks the page as measured. */
window.omidBridgeStandIn = true;
