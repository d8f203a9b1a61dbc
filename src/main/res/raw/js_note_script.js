// Script for the note view page: it has nothing to set up.
