import javax.microedition.rms.RecordStore;

/**
 * The game's records in one record store, each record one value as a string. Record store errors
 * are logged at message index 3.
 */
final class ScoreStore {
    /**
     * The store is opened and deleted by this name, and a second ScoreStore opens the same store.
     */
    static final String storeName = "records";
    RecordStore store = null;

    ScoreStore() {
        // The store is created if absent. A failed open leaves store null and is only logged.
        open();
    }

    private final void open() {
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception eOpen) {
            GameStateManager.logMessage(3, "open records exp: " + eOpen);
        }
    }

    /**
     * Every record, record 1 first; a new store gives none.
     */
    final String[] readAll() {
        try {
            // Record ids start at 1, and records are only ever added, so ids 1 to
            // getNextRecordID() - 1 all exist. A new store reports next id 1 and gives an empty
            // array.
            String[] values = new String[store.getNextRecordID() - 1];
            for (int i = 0; i < values.length; i++) {
                // getBytes in setRecord and this constructor both use the platform default
                // encoding, so a value reads back as it was written.
                values[i] = new String(store.getRecord(i + 1));
            }
            return values;
        } catch (Exception eRead) {
            GameStateManager.logMessage(3, "read records exp: " + eRead);
            return new String[0];
        }
    }

    /**
     * Writes record recordId, adding empty records up to it where the store is shorter.
     */
    final void setRecord(String value, int recordId) {
        try {
            if (store == null) {
                open();
            }
            // Fills gaps so setRecord never names an id that does not exist yet. For example, next
            // id 1 and recordId 3 adds ids 1, 2 and 3, then overwrites 3.
            while (store.getNextRecordID() <= recordId) {
                store.addRecord(null, 0, 0);
            }
            byte[] data = value.getBytes();
            store.setRecord(recordId, data, 0, data.length);
        } catch (Exception eWrite) {
            GameStateManager.logMessage(3, "write record exp: " + eWrite);
        }
    }

    /**
     * Closes the store, so that what was written lasts.
     */
    final void save() {
        try {
            if (store != null) {
                store.closeRecordStore();
                // Null marks the store closed; setRecord reopens it.
                store = null;
            }
        } catch (Exception eClose) {
            GameStateManager.logMessage(3, "save records exp: " + eClose);
        }
    }

    /**
     * Empties the store; the next save writes every record afresh.
     */
    final void reset() {
        try {
            save();
            // A record store can only be deleted once closed, hence save first.
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception eDelete) {
            GameStateManager.logMessage(3, "reset records exp: " + eDelete);
        }
        // Outside the try, so the store is reopened even when closing or deleting failed.
        open();
    }
}
