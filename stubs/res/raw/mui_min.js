/* Stand-in for mui.min.js of the mui mobile UI framework, which no registry serves: only window.mui, a selector
   function: mui(selector[, context]) gives the matching elements as an array (a node gives [node]). */
(function (window, document) {
    window.mui = function (selector, context) {
        if (!selector) {
            return [];
        }
        if (typeof selector !== 'string') {
            return [selector];
        }
        return Array.prototype.slice.call((context || document).querySelectorAll(selector));
    };
})(window, document);
