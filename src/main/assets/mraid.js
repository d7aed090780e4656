/*
 * MRAID 2.0 for ad creatives of the ad library (com.ixridor.sdk). The SDK sets properties with
 * mraid._set(name, value) and fires events with mraid._fire(event, ...args); the page reports each
 * applied property and sends commands (name?query) through window.AdformNative.
 */
(function () {
    var bridge = window.AdformNative;
    var listeners = {};
    var props = {
        state: 'loading',
        placementType: 'inline',
        viewable: false,
        screenSize: {width: 0, height: 0},
        maxSize: {width: 0, height: 0},
        defaultPosition: {x: 0, y: 0, width: 0, height: 0},
        currentPosition: {x: 0, y: 0, width: 0, height: 0},
        supports: {},
        expandProperties: {width: -1, height: -1, useCustomClose: false, isModal: true},
        resizeProperties: null,
        orientationProperties: {allowOrientationChange: true, forceOrientation: 'none'}
    };

    function copy(o) {
        return JSON.parse(JSON.stringify(o));
    }

    function fire(event, args) {
        (listeners[event] || []).slice().forEach(function (listener) {
            try {
                listener.apply(null, args);
            } catch (e) {
                // One failing listener does not keep the others from hearing the event.
            }
        });
    }

    function call(command, params) {
        var query = [];
        for (var key in params) {
            if (params[key] !== undefined && params[key] !== null) {
                var value = Array.isArray(params[key]) ? params[key].join(',') : params[key];
                query.push(encodeURIComponent(key) + '=' + encodeURIComponent(value));
            }
        }
        bridge.command(command + (query.length ? '?' + query.join('&') : ''));
    }

    function error(message, action) {
        fire('error', [message, action]);
    }

    var mraid = {
        getVersion: function () {
            return '2.0';
        },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            if (!listener) {
                delete listeners[event];
                return;
            }
            listeners[event] = (listeners[event] || []).filter(function (l) {
                return l !== listener;
            });
        },
        getState: function () {
            return props.state;
        },
        getPlacementType: function () {
            return props.placementType;
        },
        isViewable: function () {
            return props.viewable;
        },
        getScreenSize: function () {
            return copy(props.screenSize);
        },
        getMaxSize: function () {
            return copy(props.maxSize);
        },
        getDefaultPosition: function () {
            return copy(props.defaultPosition);
        },
        getCurrentPosition: function () {
            return copy(props.currentPosition);
        },
        supports: function (feature) {
            return props.supports[feature] === true;
        },
        getExpandProperties: function () {
            return copy(props.expandProperties);
        },
        setExpandProperties: function (p) {
            ['width', 'height', 'useCustomClose'].forEach(function (key) {
                if (p[key] !== undefined) {
                    props.expandProperties[key] = p[key];
                }
            });
        },
        getResizeProperties: function () {
            return props.resizeProperties ? copy(props.resizeProperties) : null;
        },
        setResizeProperties: function (p) {
            if (p.width === undefined || p.height === undefined || p.offsetX === undefined || p.offsetY === undefined) {
                error('width, height, offsetX and offsetY are required', 'setResizeProperties');
                return;
            }
            props.resizeProperties = {
                width: p.width, height: p.height, offsetX: p.offsetX, offsetY: p.offsetY,
                customClosePosition: p.customClosePosition || 'top-right',
                allowOffscreen: p.allowOffscreen !== false
            };
        },
        getOrientationProperties: function () {
            return copy(props.orientationProperties);
        },
        setOrientationProperties: function (p) {
            if (p.allowOrientationChange !== undefined) {
                props.orientationProperties.allowOrientationChange = p.allowOrientationChange;
            }
            if (p.forceOrientation !== undefined) {
                props.orientationProperties.forceOrientation = p.forceOrientation;
            }
            call('setOrientationProperties', props.orientationProperties);
        },
        useCustomClose: function (useCustomClose) {
            props.expandProperties.useCustomClose = useCustomClose;
            call('useCustomClose', {useCustomClose: useCustomClose});
        },
        open: function (url) {
            call('open', {url: url});
        },
        expand: function (url) {
            var p = props.expandProperties;
            call('expand', {url: url, width: p.width, height: p.height, useCustomClose: p.useCustomClose, isModal: p.isModal});
        },
        resize: function () {
            if (!props.resizeProperties) {
                error('Resize properties are not set', 'resize');
                return;
            }
            call('resize', props.resizeProperties);
        },
        close: function () {
            call('close', {});
        },
        storePicture: function (uri) {
            call('storePicture', {uri: uri});
        },
        createCalendarEvent: function (event) {
            var params = {};
            for (var key in event) {
                if (key !== 'recurrence') {
                    params[key] = event[key];
                }
            }
            var recurrence = event.recurrence || {};
            for (var r in recurrence) {
                params[r] = recurrence[r];
            }
            call('createCalendarEvent', params);
        },

        _set: function (name, value) {
            if (name === 'size') {
                var changed = props.currentPosition.width !== value.width || props.currentPosition.height !== value.height;
                props.currentPosition.width = value.width;
                props.currentPosition.height = value.height;
                if (changed) {
                    fire('sizeChange', [value.width, value.height]);
                }
            } else {
                var old = props[name];
                props[name] = value;
                if (name === 'state' && old !== value) {
                    fire('stateChange', [value]);
                } else if (name === 'viewable' && old !== value) {
                    fire('viewableChange', [value]);
                }
            }
            bridge.onConfigurationPreset(name);
        },
        _fire: function (event) {
            fire(event, Array.prototype.slice.call(arguments, 1));
        },
        _viewport: function (width, height) {
            var meta = document.querySelector('meta[name=viewport]');
            if (!meta) {
                meta = document.createElement('meta');
                meta.name = 'viewport';
                document.head.appendChild(meta);
            }
            meta.content = 'width=' + (width < 0 ? 'device-width' : width) + ',height=' + (height < 0 ? 'device-height' : height)
                + ',initial-scale=1,user-scalable=no';
        }
    };
    window.mraid = mraid;
})();
