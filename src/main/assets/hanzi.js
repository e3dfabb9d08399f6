/* 米字格 hanzi pad for the app's WebViews: shows a character in a practice grid, reveals it
   top to bottom as a simple writing demo, and lets the learner write over it with a finger. */
var pad = {outline: true, word: '', size: 300, canvas: null, timer: null, writing: false};

function padCanvas(size) {
  var c = pad.canvas;
  if (!c) {
    c = pad.canvas = document.createElement('canvas');
    document.body.appendChild(c);
    var draw = function (e) {
      if (!pad.writing || !pad.down) return;
      var r = c.getBoundingClientRect(), t = e.touches ? e.touches[0] : e, g = c.getContext('2d');
      var x = t.clientX - r.left, y = t.clientY - r.top;
      g.strokeStyle = '#222'; g.lineWidth = pad.size / 18; g.lineCap = 'round'; g.lineJoin = 'round';
      g.beginPath(); g.moveTo(pad.lx, pad.ly); g.lineTo(x, y); g.stroke();
      pad.lx = x; pad.ly = y; e.preventDefault();
    };
    var start = function (e) {
      var r = c.getBoundingClientRect(), t = e.touches ? e.touches[0] : e;
      pad.down = true; pad.lx = t.clientX - r.left; pad.ly = t.clientY - r.top;
    };
    c.addEventListener('touchstart', start); c.addEventListener('mousedown', start);
    c.addEventListener('touchmove', draw); c.addEventListener('mousemove', draw);
    c.addEventListener('touchend', function () { pad.down = false; });
    c.addEventListener('mouseup', function () { pad.down = false; });
  }
  c.width = c.height = pad.size = size || pad.size;
  return c.getContext('2d');
}

function padGrid(g) {
  var s = pad.size;
  g.clearRect(0, 0, s, s);
  g.strokeStyle = '#d33'; g.lineWidth = 2; g.setLineDash([]); g.strokeRect(1, 1, s - 2, s - 2);
  g.lineWidth = 1; g.setLineDash([6, 6]); g.beginPath();
  g.moveTo(0, s / 2); g.lineTo(s, s / 2); g.moveTo(s / 2, 0); g.lineTo(s / 2, s);
  g.moveTo(0, 0); g.lineTo(s, s); g.moveTo(s, 0); g.lineTo(0, s); g.stroke(); g.setLineDash([]);
}

function padChar(g, color, part) {
  var s = pad.size;
  g.save(); g.beginPath(); g.rect(0, 0, s, s * part); g.clip();
  g.fillStyle = color; g.font = (s * 0.8) + 'px serif'; g.textAlign = 'center'; g.textBaseline = 'middle';
  g.fillText(pad.word, s / 2, s / 2 + s * 0.04); g.restore();
}

function setShowOutline(show) { pad.outline = show; return show; }

function show(word, size, animate) {
  clearInterval(pad.timer); pad.writing = false; pad.word = word;
  var g = padCanvas(size), part = animate ? 0 : 1;
  padGrid(g); padChar(g, '#222', part);
  if (animate) pad.timer = setInterval(function () {
    part = Math.min(1, part + 0.05); padGrid(g); padChar(g, '#222', part);
    if (part >= 1) clearInterval(pad.timer);
  }, 60);
  return word;
}

function startQuiz(word, size) {
  clearInterval(pad.timer); pad.word = word;
  var g = padCanvas(size);
  padGrid(g); if (pad.outline) padChar(g, '#ddd', 1);
  pad.writing = true;
  return word;
}

function callJS(word, size) { return show(word, size || 300, true); }
