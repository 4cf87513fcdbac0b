// demo page template
render("Hello from the demo channel");
