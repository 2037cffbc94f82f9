javascript:(function () {
  var bridges = window.__jsApiBridges || {};
  Object.keys(bridges).forEach(function (name) {
    var a = bridges[name];
    if (a.invoke) return;
    var seq = 0, callbacks = {}, chunks = {};
    a.invoke = function (method, params, callback) {
      var id = ++seq;
      if (callback) callbacks[id] = callback;
      var call = JSON.stringify({ method: method, params: params || {}, callbackId: id });
      var r = window.QQLiveJavaInterface ? QQLiveJavaInterface.invoke(call) : prompt(call);
      try { return JSON.parse(r); } catch (e) { return r; }
    };
    a.callback = function (id, status, encoded, data, more, index) {
      var parts = chunks[id] = chunks[id] || [];
      parts[index] = data;
      if (more) return;
      delete chunks[id];
      data = parts.join('');
      if (encoded) data = decodeURIComponent(data);
      try { data = JSON.parse(data); } catch (e) {}
      var callback = callbacks[id];
      delete callbacks[id];
      if (callback) callback(data);
    };
    a._handleMessageFromQQLive = function (message) {
      var data = message.data;
      try { data = JSON.parse(data); } catch (e) {}
      window.dispatchEvent(new CustomEvent(message.eventName, { detail: data }));
    };
  });
})();
