/* Injected into the table form page: fetchData() sends the first form as name=value&... to BookInDetailActivity.storage */
window.fetchData = function () {
    var form = document.forms[0];
    var pairs = [];
    var elements = form ? form.elements : [];
    for (var i = 0; i < elements.length; i++) {
        var el = elements[i];
        var type = (el.type || '').toLowerCase();
        if (!el.name || el.disabled || type === 'button' || type === 'submit' || type === 'reset' || type === 'file') {
            continue;
        }
        if ((type === 'checkbox' || type === 'radio') && !el.checked) {
            continue;
        }
        pairs.push(encodeURIComponent(el.name) + '=' + encodeURIComponent(el.value));
    }
    window.BookInDetailActivity.storage(pairs.join('&'));
};
void 0;
