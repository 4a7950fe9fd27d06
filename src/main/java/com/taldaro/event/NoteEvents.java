/*
 * Event types for dragging, creating and editing notes, and for syncing and downloading recorded
 * notes. Those that carry data store a note id as a long.
 */
package com.taldaro.event;

public class NoteEvents {
    public static class NoteDragStart { }

    public static class NoteDragEnd { }

    public static class StickyNoteNew { }

    public static class RecordNoteNew { }

    public static class RecordNoteDelete {
        public long id;

        public RecordNoteDelete(long id) {
            this.id = id;
        }
    }

    public static class NoteEdit {
        public long id;

        public NoteEdit(long id) {
            this.id = id;
        }
    }

    public static class RecordNoteSyncStart {
        public long id;

        public RecordNoteSyncStart(long id) {
            this.id = id;
        }
    }

    public static class RecordNoteSyncFinish {
        public long id;

        public RecordNoteSyncFinish(long id) {
            this.id = id;
        }
    }

    public static class RecordNoteSyncFail {
        public long id;

        public RecordNoteSyncFail(long id) {
            this.id = id;
        }
    }

    /**
     * The constructor argument id is stored in the field noteId.
     */
    public static class RecordNoteDownloadStart {
        public long noteId;

        public RecordNoteDownloadStart(long id) {
            this.noteId = id;
        }
    }

    public static class RecordNoteDownloadStop {
        public long noteId;

        public RecordNoteDownloadStop(long id) {
            this.noteId = id;
        }
    }

    /**
     * The constructor takes the id first and then the progress, with neither checked or clamped.
     */
    public static class NoteProgress {
        public float progress;
        public long noteId;

        public NoteProgress(long id, float progress) {
            this.noteId = id;
            this.progress = progress;
        }
    }
}
