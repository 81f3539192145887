// The page's actions: mark files, then download, delete or upload.
function setMarcada(elemento) {
    elemento.classList.toggle('marcada');
}

function marcadas() {
    var lista = [];
    document.querySelectorAll('.marcada').forEach(function (e) { lista.push(e.id); });
    return lista;
}

function ruta(path) {
    return encodeURIComponent(path).replace(/%2F/g, '/');
}

function verRaizSd() {
    location.href = '/rootSD';
}

function verAyuda() {
    var ayuda = document.getElementById('ayuda');
    ayuda.style.display = ayuda.style.display == 'block' ? 'none' : 'block';
}

// One file downloads as itself, several as one zip.
function descargar() {
    var lista = marcadas();
    if (lista.length > 0) location.href = lista.map(ruta).join(',');
}

function borrar() {
    var lista = marcadas();
    if (lista.length == 0 || !confirm('Delete ' + lista.length + ' file(s)?')) return;
    fetch('/delete?list=' + encodeURIComponent(lista.join(','))).then(function () { location.reload(); });
}

// Each file goes under its own field name.
function subir(input) {
    var datos = new FormData();
    for (var i = 0; i < input.files.length; i++) datos.append('f' + i, input.files[i]);
    fetch(location.pathname, { method: 'POST', body: datos }).then(function () { location.reload(); });
}
