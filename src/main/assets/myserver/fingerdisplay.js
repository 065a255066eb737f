// Asks the app for time.txt ("ft,STATUS,TIME") again and again, and shows its time and state.
var STATUS_NAMES = { 1: "idle", 2: "hold", 3: "ready", 4: "running", 5: "result" };

// The time as the app shows it (FingerTimerFree.updateDigits)
function formatTime(aTime) {
	var minutes = Math.floor(aTime / 1000 / 60);
	var seconds = Math.floor(aTime / 1000) % 60;
	var hundredths = Math.floor(aTime / 10) % 100;
	return (minutes < 1 ? "  " : minutes + ":") + (seconds < 10 ? (minutes < 1 ? " " : "0") : "") + seconds + "." + (hundredths < 10 ? "0" : "") + hundredths;
}

function updateTime() {
	$.ajax({ url: "time.txt", cache: false }).done(function(data) {
		var fields = data.split(",");
		if (fields[0] == "ft") {
			$("#time").text(formatTime(parseInt(fields[2], 10)));
			$("#status").text(STATUS_NAMES[fields[1]]);
		}
	}).always(function() {
		setTimeout(updateTime, 100);
	});
}

$(updateTime);
