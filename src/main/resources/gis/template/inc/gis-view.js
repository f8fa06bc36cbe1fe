// Draws the geometries of the GIS viewer page with Leaflet.
// Each value is a GeoJSON geometry; its tip holds id (column), color, info (the row's other
// values) and location ("col:row" of the cell, sent back to select it in the result table).

function escapeHtml(text) {
	return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}

function infoHtml(props) {
	var html = '<b>' + escapeHtml(props.id) + '</b><table class="gis-info">';
	var info = props.info || {};
	for (var name in info) {
		html += '<tr><td>' + escapeHtml(name) + '</td><td>' + escapeHtml(info[name]) + '</td></tr>';
	}
	return html + '</table>';
}

function infoText(props) {
	var lines = [];
	var info = props.info || {};
	for (var name in info) {
		lines.push(name + '\t' + info[name]);
	}
	return lines.join('\n');
}

function createGisView(options) {
	var map = L.map('map', { crs: L.CRS[options.crs] || L.CRS.EPSG3857, minZoom: options.minZoom });
	if (options.showMap && options.tiles) {
		options.tiles.addTo(map);
	}
	var layer = L.geoJSON(null, {
		style: function (feature) {
			return { color: feature.properties.color, weight: 2 };
		},
		pointToLayer: function (feature, latlng) {
			return L.circleMarker(latlng, { radius: 5, color: feature.properties.color });
		},
		onEachFeature: function (feature, featureLayer) {
			var props = feature.properties;
			if (props.id === undefined) {
				return;
			}
			featureLayer.bindPopup(infoHtml(props));
			featureLayer.on('click', function () {
				if (props.location && typeof setPresentationSelection === 'function') {
					setPresentationSelection([props.location]);
				}
			});
			featureLayer.on('contextmenu', function () {
				if (typeof setClipboardContents === 'function') {
					setClipboardContents(infoText(props));
				}
			});
		}
	}).addTo(map);
	for (var i = 0; i < options.values.length; i++) {
		layer.addData({ type: 'Feature', geometry: JSON.parse(options.values[i]), properties: options.tips[i] || {} });
	}
	if (options.bounds) {
		map.fitBounds(options.bounds);
	} else if (layer.getLayers().length > 0) {
		map.fitBounds(layer.getBounds(), { maxZoom: 18 });
	} else {
		map.setView([0, 0], options.minZoom || 0);
	}
	return map;
}

// Shows or hides the zoom buttons and attribution.
function showTools(visible) {
	var controls = document.querySelectorAll('.leaflet-control-container');
	for (var i = 0; i < controls.length; i++) {
		controls[i].style.display = visible ? '' : 'none';
	}
}
