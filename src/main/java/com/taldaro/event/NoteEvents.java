package com.taldaro.event;

/**
 * Note events identify the note by a long id; the four marker events carry nothing.
 */
public class NoteEvents {
    public static class NoteReset { }

    public static class NoteRefresh { }

    public static class NoteExit { }

    public static class NoteClose { }

    public static class NoteCreate {
        public long id;

        public NoteCreate(long id) {
            this.id = id;
        }
    }

    public static class NoteEdit {
        public long id;

        public NoteEdit(long id) {
            this.id = id;
        }
    }

    public static class NoteRemove {
        public long id;

        public NoteRemove(long id) {
            this.id = id;
        }
    }

    public static class NoteShare {
        public long id;

        public NoteShare(long id) {
            this.id = id;
        }
    }

    public static class NoteOpen {
        public long id;

        public NoteOpen(long id) {
            this.id = id;
        }
    }

    /**
     * These expose the id as noteId rather than id, so subscribers read a different field.
     */
    public static class NoteSave {
        public long noteId;

        public NoteSave(long id) {
            this.noteId = id;
        }
    }

    public static class NoteSelect {
        public long noteId;

        public NoteSelect(long id) {
            this.noteId = id;
        }
    }

    public static class NoteProgress {
        public float progress;
        public long noteId;

        public NoteProgress(long id, float progress) {
            this.noteId = id;
            this.progress = progress;
        }
    }
}
