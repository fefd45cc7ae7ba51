/* mraid.js: the MRAID 3 object the creative calls. Commands go to the native bridge window.jsBridge
   (mraid.MraidJsBridge); the native side (mraid.MraidJsDispatcher) calls the hooks below. */
(function () {
  if (window.mraid) { return; }
  var bridge = window.jsBridge;
  var listeners = {};
  var state = 'loading';
  var viewable = false;
  var hostSdkVersion = '';
  var supports = {};
  var screenSize = { width: 0, height: 0 };
  var maxSize = { width: 0, height: 0 };
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var resizeProperties = null;
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var exposure = null;
  var volume = null;

  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      try { list[i].apply(null, args); } catch (e) { }
    }
  }

  function parse(json, fallback) {
    try { return JSON.parse(json); } catch (e) { return fallback; }
  }

  var mraid = {
    // ---- creative API
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      if (!listener) { listeners[event] = []; return; }
      var i = list.indexOf(listener);
      if (i >= 0) { list.splice(i, 1); }
    },
    getState: function () { return state; },
    getPlacementType: function () { return bridge ? bridge.getPlacementType() : 'inline'; },
    isViewable: function () { return viewable; },
    open: function (url) { bridge.open(url); },
    close: function () { bridge.close(); },
    unload: function () { bridge.unload(); },
    expand: function (url) { if (url) { bridge.expand(url); } else { bridge.expand(); } },
    resize: function () {
      if (!resizeProperties) { fire('error', 'resize properties not set', 'resize'); return; }
      bridge.resize(JSON.stringify(resizeProperties));
    },
    useCustomClose: function (custom) {
      expandProperties.useCustomClose = !!custom;
      bridge.shouldUseCustomClose(!!custom);
    },
    getExpandProperties: function () {
      var p = { width: expandProperties.width, height: expandProperties.height,
        useCustomClose: expandProperties.useCustomClose, isModal: true };
      if (p.width < 0) { p.width = maxSize.width; }
      if (p.height < 0) { p.height = maxSize.height; }
      return p;
    },
    setExpandProperties: function (p) {
      if (!p) { return; }
      if (p.width !== undefined) { expandProperties.width = p.width; }
      if (p.height !== undefined) { expandProperties.height = p.height; }
      if (p.useCustomClose !== undefined) { mraid.useCustomClose(p.useCustomClose); }
    },
    getResizeProperties: function () { return resizeProperties; },
    setResizeProperties: function (p) { resizeProperties = p; },
    getOrientationProperties: function () { return orientationProperties; },
    setOrientationProperties: function (p) {
      if (!p) { return; }
      orientationProperties = p;
      bridge.onOrientationPropertiesChanged(JSON.stringify(p));
    },
    getCurrentAppOrientation: function () {
      return bridge ? parse(bridge.getCurrentAppOrientation(), { orientation: 'none', locked: false }) : null;
    },
    getCurrentPosition: function () { return currentPosition; },
    getDefaultPosition: function () { return defaultPosition; },
    getMaxSize: function () { return maxSize; },
    getScreenSize: function () { return screenSize; },
    getLocation: function () { return bridge ? parse(bridge.getLocation(), {}) : {}; },
    supports: function (feature) { return supports[feature] === true; },
    storePicture: function (url) { bridge.storePicture(url); },
    createCalendarEvent: function (event) { bridge.createCalendarEvent(JSON.stringify(event)); },
    playVideo: function (url) { bridge.playVideo(url); },
    getHostSDKVersion: function () { return hostSdkVersion; },

    // ---- native hooks (MraidJsDispatcher)
    onReady: function () { fire('ready'); },
    onReadyExpanded: function () { state = 'expanded'; fire('ready'); },
    onStateChange: function (s) { state = s; fire('stateChange', s); },
    onViewableChange: function (v) { viewable = v; fire('viewableChange', v); },
    onSizeChange: function (w, h) { fire('sizeChange', w, h); },
    onExposureChange: function (json) {
      exposure = parse(json, null);
      if (!exposure) { return; }
      fire('exposureChange', exposure.exposedPercentage, exposure.visibleRectangle, exposure.occlusionRectangles);
    },
    onAudioVolumeChange: function (v) { volume = v; fire('audioVolumeChange', v); },
    onError: function (message, action) { fire('error', message, action); },
    setHostSDKVersion: function (v) { hostSdkVersion = v; },
    setSupports: function (s) { supports = s || {}; },
    setScreenSize: function (w, h) { screenSize = { width: w, height: h }; },
    setMaxSize: function (w, h) { maxSize = { width: w, height: h }; },
    setCurrentPosition: function (x, y, w, h) {
      var changed = currentPosition.width !== w || currentPosition.height !== h;
      currentPosition = { x: x, y: y, width: w, height: h };
      if (changed && state !== 'loading') { fire('sizeChange', w, h); }
    },
    setDefaultPosition: function (x, y, w, h) { defaultPosition = { x: x, y: y, width: w, height: h }; },
    nativeCallComplete: function () { }
  };
  window.mraid = mraid;
})();
