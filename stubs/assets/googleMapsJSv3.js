// Stand-in for the maker's Google Maps JavaScript (Google's map script is a renderer that can't be had): lists the
// markers that MapsWebViewFragment gives through its AndroidFunction bridge, each with a directions link that calls
// the bridge's openMap. Run by googleMapsJSv3.html and googleMapsJSv3RTL.html.
var markers = JSON.parse(AndroidFunction.getData());
var list = document.getElementById("markers");
markers.forEach(function (m) {
  var item = document.createElement("li");
  item.textContent = (m.title || "") + " " + (m.address || "") + " ";
  var link = document.createElement("a");
  link.href = "#";
  link.textContent = "Directions";
  link.onclick = function () { AndroidFunction.openMap(m.address || "", String(m.lat), String(m.lng)); return false; };
  item.appendChild(link);
  list.appendChild(item);
});
AndroidFunction.Log("markers: " + markers.length);
