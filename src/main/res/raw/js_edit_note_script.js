// Script for the note edit page: it has nothing to set up.
