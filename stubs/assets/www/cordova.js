// Stand-in for cordova-android 3.x's cordova.js, which no registry serves: the page side of the
// bridge in org.apache.cordova.CordovaWebView (stubs/java). cordova.exec calls the Java object
// _cordovaNative; results come back through cordova.callbackFromNative.
(function () {
    var callbacks = {};
    var nextId = 1;

    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var id = service + nextId++;
            callbacks[id] = {success: success, fail: fail};
            var error = _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
            if (error) {
                delete callbacks[id];
                if (typeof fail === 'function') {
                    fail(error);
                }
            }
        },

        // status 0 is NO_RESULT: it only tells whether the callback is kept.
        callbackFromNative: function (id, ok, status, args, keep) {
            var callback = callbacks[id];
            if (!callback) {
                return;
            }
            if (!keep) {
                delete callbacks[id];
            }
            var handler = ok ? callback.success : callback.fail;
            if (status !== 0 && typeof handler === 'function') {
                handler(args[0]);
            }
        }
    };

    setTimeout(function () {
        var event = document.createEvent('Events');
        event.initEvent('deviceready', false, false);
        document.dispatchEvent(event);
    }, 0);
})();
