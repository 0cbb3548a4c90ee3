/*
 * Runs the app's reads and writes against its SQLite tables (records, babies, new_foods,
 * medicines_and_health). Each operation runs on an AsyncTask, so the query happens in
 * doInBackground and the result is handled on the main thread in onPostExecute. A caller builds an
 * instance with its own callback interface, and each constructor fills just one delegate field, so
 * every onPostExecute routes its result by testing which field is non-null. The record operations
 * also keep the static last-feeding, last-diaper and sleep fields on MainActivity in step with the
 * records table. Failed writes show a long toast instead of calling back, and cursors are passed
 * to delegates still open.
 */
package com.gmail.bigmeapps.feedinganddiapers.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * этот класс нужен для взаимодействия с базой данных - добавить, получить, изменить запись
 * все методы работают в фоновом потоке через AsyncTask
 */

public class DBOperations {

    /**
     * Used in doInBackground to get the RecDbHelper, and in onPostExecute to build toasts and look
     * up string resources, so it must stay valid until the last task finishes.
     */
    private Context context;
    /**
     * Each constructor sets exactly one of these eight delegate fields, and the other seven stay
     * null. Every onPostExecute below picks its target with null checks on them, so which
     * constructor built the instance decides who hears about a result.
     */
    private MainFragmentAsyncResponse delegateMainFragment;
    /**
     * Besides receiving results, a non-null recycler delegate makes getData sort newest first and
     * is tried first when getData returns its cursor.
     */
    private RecordsRecyclerViewAsyncResponse delegateRecycler;
    /**
     * A non-null estimated-feedings delegate makes getData sort oldest first; getData is the only
     * method that reports to it.
     */
    private EstimatedFeedingsAsyncResponse delegateEstFeedings;
    private NewFoodsAsyncResponse delegateNewFoods;
    /**
     * Receives addRecord results (as onRecordRestored), the babies cursor, new babies and the
     * cache-refresh notice from getLastOperationsData.
     */
    private MainActivityAsyncResponse delegateMainActivity;
    private StatisticsAsyncResponse delegateStatistics;
    /**
     * Receives updateBaby and deleteAccount results and, through getData, an unordered cursor used
     * for export.
     */
    private AccountSettingsAsyncResponse delegateSettings;
    private HealthCareActivityAsyncResponse delegateHealthCare;

    /**
     * Every overload only stores the context and one delegate. A method whose callbacks the chosen
     * interface does not declare still does its database work, but nobody is notified; only the
     * failure toasts still appear.
     */
    public DBOperations(Context context, MainFragmentAsyncResponse delegateMainFragment) {
        this.context = context;
        this.delegateMainFragment = delegateMainFragment;
    }
    public DBOperations(Context context, RecordsRecyclerViewAsyncResponse delegateRecycler) {
        this.context = context;
        this.delegateRecycler = delegateRecycler;
    }
    public DBOperations(Context context, EstimatedFeedingsAsyncResponse delegateEstFeedings) {
        this.context = context;
        this.delegateEstFeedings = delegateEstFeedings;
    }
    public DBOperations(Context context, NewFoodsAsyncResponse delegateNewFoods) {
        this.context = context;
        this.delegateNewFoods = delegateNewFoods;
    }
    public DBOperations(Context context, MainActivityAsyncResponse delegateMainActivity) {
        this.context = context;
        this.delegateMainActivity = delegateMainActivity;
    }
    public DBOperations(Context context, StatisticsAsyncResponse delegateStatistics) {
        this.context = context;
        this.delegateStatistics = delegateStatistics;
    }
    public DBOperations(Context context, AccountSettingsAsyncResponse delegateSettings) {
        this.context = context;
        this.delegateSettings = delegateSettings;
    }
    public DBOperations(Context context, HealthCareActivityAsyncResponse delegateHealthCare) {
        this.context = context;
        this.delegateHealthCare = delegateHealthCare;
    }

    /**
     * Inserts a records row built from the common fields plus the ones the record's type uses, and
     * writes the new row id back into the same Record. If the insert succeeded and the record
     * belongs to the current baby, it may replace the matching MainActivity cache, then notifies
     * the main fragment or main activity delegate.
     */
    public void addRecord(final Record record) {
        // The task's result type is Record, so the insert id travels back to onPostExecute inside
        // the object itself; an id of -1 there marks a failed insert.
        new AsyncTask<Void, Void, Record>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Record doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                // getWritableDatabase can open or create the database file, which may be slow.
                // That is why it is called inside doInBackground here and in every other task
                // below, never on the main thread.
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение и добавляем в БД новую запись
                ContentValues cv = new ContentValues();
                // Every record type sets these four common columns; the title column holds the
                // type id that the switch below and all readers branch on.
                cv.put("baby_id", record.getBaby_id());
                cv.put("date", record.getDate());
                cv.put("time", record.getTime());
                cv.put("title", record.getTitle_id());

                // A null note is stored as an empty string, so rows written here never hold NULL
                // in spare; the readers still test for null because other writers may exist.
                if (record.getNote() != null)
                    cv.put("spare", record.getNote());
                else cv.put("spare","");

                // пока что есть 8 типов операций (idшники 0-7)
                switch (record.getTitle_id()) {
                    // Only the left duration is used. A duration of zero or less leaves
                    // feeding_duration out of the insert, so the column gets whatever default the
                    // table defines.
                    case RecContract.RecEntry.LEFT_BREAST: //кормление левой
                        int durLeft = record.getDurLeft();
                        if (durLeft > 0) cv.put("feeding_duration", durLeft);
                        break;
                    // The right-only duration also goes into feeding_duration; only the title
                    // tells readers which breast it was.
                    case RecContract.RecEntry.RIGHT_BREAST: //кормление правой
                        int durRight = record.getDurRight();
                        if (durRight > 0) cv.put("feeding_duration", durRight);
                        break;
                    // Both-breast feedings split across two columns: left in feeding_duration,
                    // right in both_right_duration. For left 10 and right 0, only feeding_duration
                    // = 10 is written and both_right_duration keeps its default.
                    case RecContract.RecEntry.BOTH_BREASTS: //кормление двумя грудями
                        int durLeft1 = record.getDurLeft();
                        if (durLeft1 > 0) cv.put("feeding_duration", durLeft1);
                        int durRight1 = record.getDurRight();
                        if (durRight1 > 0) cv.put("both_right_duration", durRight1);
                        break;
                    // Bottle volume is a double and is written only when positive, so a quantity
                    // of 0 leaves the column at its default.
                    case RecContract.RecEntry.BOTTLE: //кормление из бутылочки
                        double q = record.getQuantity();
                        if (q > 0) cv.put("quantity", q);
                        break;
                    // Solids and both diaper types need only the common columns.
                    case RecContract.RecEntry.SOLIDS: //кормление + подгузник
                        //ничего больше не нужно
                        break;
                    case RecContract.RecEntry.DIAPER_WET: //подгузник
                        //ничего больше не нужно
                        break;
                    case RecContract.RecEntry.DIAPER_DIRTY: //подгузник
                        //ничего больше не нужно
                        break;
                    // An unfinished sleep has a null end date, and then neither end column is
                    // written. end_time is written only together with a non-null end_date.
                    case RecContract.RecEntry.SLEEP: //сон
                        String end_date = record.getEndDate();
                        String end_time = record.getEndTime();
                        if (end_date != null) {
                            cv.put("end_date", end_date);
                            cv.put("end_time", end_time);
                        }
                        break;
                }

                // вставляем запись и получаем её id
                long id =db.insert("records", null, cv);
                // SQLiteDatabase.insert returns -1 on failure, and the int cast keeps that -1 for
                // onPostExecute to test. No _id is put into the values, so a Record that already
                // had an id (as from restoreRecord) gets a fresh one here.
                record.set_id((int)id);

                return record;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Record withId) {
                super.onPostExecute(withId);

                // A -1 id means the insert failed and only the toast follows. A record whose baby
                // is not MainActivity.current_baby_id is saved but returns early, with no cache
                // change and no callback.
                int rec_id = withId.get_id();

                //toast выводится только если операция не была выполнена
                if (rec_id != -1) {
                    // смотрим, если добавленное - самое последнее по времени событие
                    // то обновляем UI в первом фрагменте
                   if (withId.getBaby_id() != MainActivity.current_baby_id) return;

                    // These values come from the returned Record. The note is read from record,
                    // which is the same object, since doInBackground returns its argument.
                    int title = withId.getTitle_id();
                    String date = withId.getDate();
                    String time = withId.getTime();
                    String note = record.getNote();
                    // operationType names the cache that was replaced and stays empty when the new
                    // record is older than the cached one. Either way the main fragment's
                    // onRecordAdded is called, or, for an instance built with
                    // MainActivityAsyncResponse, onRecordRestored.
                    String operationType = "";
                    // A null note is turned into an empty string, so after an add the cached note
                    // is never null.
                    if (note == null)
                        note = "";

                    // The five feeding ids share the lastFeeding fields, wet and dirty diapers
                    // share the lastDiapers fields, and sleep has its own, so at most one cache
                    // changes per add.
                    switch (title) {
                        case RecContract.RecEntry.LEFT_BREAST:
                        case RecContract.RecEntry.RIGHT_BREAST:
                        case RecContract.RecEntry.BOTTLE:
                        case RecContract.RecEntry.SOLIDS:
                        case RecContract.RecEntry.BOTH_BREASTS: //кормления
                            // With no cached feeding, the new one is taken without any comparison.
                            // Otherwise the strings are compared date first, then time on equal
                            // dates, strictly. For example, on the same date "09:30" beats
                            // "08:45", but an identical date and time keeps the cached entry.
                            // Lexicographic order matches time order only if the stored strings
                            // are fixed width.
                            if (MainActivity.lastFeedingDate == null) {
                                //ранее кормлений не было
                                //добавляем запись в записи последнего кормления
                                MainActivity.lastFeedingId = rec_id;
                                // All eight feeding cache fields are set together, so durations
                                // and quantity always describe the same record as lastFeedingId.
                                MainActivity.lastFeedingDate = date;
                                MainActivity.lastFeedingTime = time;
                                MainActivity.lastFeedingTitle = title;
                                MainActivity.lastLeftDur = withId.getDurLeft();
                                MainActivity.lastRightDur = withId.getDurRight();
                                MainActivity.lastFeedingQuantity = withId.getQuantity();
                                MainActivity.lastFeedingNote = note;
                                // These three operationType strings are the same keys that
                                // deleteLastRecord accepts, so a caller can pass the value
                                // straight back to undo the add.
                                operationType = "last_feeding_title";
                            } else {
                                //проверяем, действительно ли добавляемая запись более поздняя, чем текущие записи
                                if (date.compareTo(MainActivity.lastFeedingDate) > 0 ||
                                        (date.compareTo(MainActivity.lastFeedingDate) == 0 && time.compareTo(MainActivity.lastFeedingTime) > 0)) {
                                    //текущие записи нужно заменить
                                    MainActivity.lastFeedingId = rec_id;
                                    // Replacement uses the same rule as the empty-cache case,
                                    // including the unused durations or quantity that the new
                                    // Record carries.
                                    MainActivity.lastFeedingDate = date;
                                    MainActivity.lastFeedingTime = time;
                                    MainActivity.lastFeedingTitle = title;
                                    MainActivity.lastLeftDur = withId.getDurLeft();
                                    MainActivity.lastRightDur = withId.getDurRight();
                                    MainActivity.lastFeedingQuantity = withId.getQuantity();
                                    MainActivity.lastFeedingNote = note;
                                    operationType = "last_feeding_title";
                                }
                            }
                            break;
                        case RecContract.RecEntry.DIAPER_WET:
                        case RecContract.RecEntry.DIAPER_DIRTY: //подгузники
                            // Diaper changes follow the feeding logic with fewer fields;
                            // lastDiapersChangeTitle keeps whether the change was wet or dirty.
                            if (MainActivity.lastDiapersChangeDate == null) {
                                //ранее смен подгузников не было
                                //добавляем запись в записи последней смены подгузника
                                MainActivity.lastDiapersId = rec_id;
                                MainActivity.lastDiapersChangeDate = date;
                                MainActivity.lastDiapersChangeTime = time;
                                MainActivity.lastDiapersChangeTitle = title;
                                MainActivity.lastDiapersNote = note;
                                operationType = "last_diapers_change_title";
                            } else {
                                //проверяем, действительно ли добавляемая запись более поздняя, чем текущие записи
                                if (date.compareTo(MainActivity.lastDiapersChangeDate) > 0 ||
                                        (date.compareTo(MainActivity.lastDiapersChangeDate) == 0 && time.compareTo(MainActivity.lastDiapersChangeTime) > 0)) {
                                    //текущие записи нужно заменить
                                    MainActivity.lastDiapersId = rec_id;
                                    MainActivity.lastDiapersChangeDate = date;
                                    MainActivity.lastDiapersChangeTime = time;
                                    MainActivity.lastDiapersChangeTitle = title;
                                    MainActivity.lastDiapersNote = note;
                                    operationType = "last_diapers_change_title";
                                }
                            }
                            break;

                        case RecContract.RecEntry.SLEEP: //сон
                            // An unfinished cached sleep (null or empty end date, as an edit
                            // stores it) is never replaced. A finished one is replaced only by a
                            // sleep that starts after it ended.
                            // If the cached sleep ended at 07:00 and the new one started at 06:30
                            // the same day, the cached one stays.
                            if (MainActivity.sleepStartDate == null) { //если это первая запись сна
                                // The first sleep is cached as it is, so sleepEndDate may be null
                                // here for a sleep still in progress.
                                MainActivity.sleepId = rec_id;
                                MainActivity.sleepStartDate = date;
                                MainActivity.sleepStartTime = time;
                                MainActivity.sleepEndDate = withId.getEndDate();
                                MainActivity.sleepEndTime = withId.getEndTime();
                                MainActivity.sleepNote = note;
                                operationType = "sleeping";
                            } else { //если записи сна уже имеются
                                //незавершенный текущий сон не заменяем
                                if (MainActivity.sleepEndDate != null && !MainActivity.sleepEndDate.isEmpty()) {
                                    //если текущий сон завершен, то проверяем время
                                    if (date.compareTo(MainActivity.sleepEndDate) > 0 ||
                                            (date.compareTo(MainActivity.sleepEndDate) == 0 && time.compareTo(MainActivity.sleepEndTime) > 0)) {
                                        //текущие записи нужно заменить
                                        MainActivity.sleepId = rec_id;
                                        // On replacement both start and end come from the new
                                        // record. The test above compared the new start with the
                                        // cached end, not the cached start.
                                        MainActivity.sleepStartDate = date;
                                        MainActivity.sleepStartTime = time;
                                        MainActivity.sleepEndDate = withId.getEndDate();
                                        MainActivity.sleepEndTime = withId.getEndTime();
                                        MainActivity.sleepNote = note;
                                        operationType = "sleeping";
                                    }
                                }
                            }
                            break;
                    }
                    //решаем, какой из методов активити нужно вызвать
                    if (delegateMainFragment != null)
                        delegateMainFragment.onRecordAdded(operationType);
                    else if (delegateMainActivity != null)
                        delegateMainActivity.onRecordRestored();

                } else {
                    // onPostExecute runs on the main thread, so the toast can be shown directly;
                    // no delegate is told about the failure.
                    Toast.makeText(context,
                            context.getResources().getString(R.string.record_was_not_saved),
                            Toast.LENGTH_LONG).show(); //показываем toast в главном потоке
                }
            }
        }.execute();
    }

    /**
     * Rewrites every column of the records row whose _id equals record.get_id(), clearing the
     * type-specific columns the record's type does not use. It then notifies the main fragment, or
     * else the recycler. It leaves the MainActivity caches unchanged, unlike addRecord.
     */
    public void updateRecord(final Record record) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение
                // изменяем запись
                ContentValues cv = new ContentValues();
                // The id must match an existing row. If none matches, update returns 0, the task
                // yields false and the could-not-update toast is shown.
                int r_id = record.get_id(); //id записи, который нужно обновить
                cv.put("baby_id", record.getBaby_id());
                cv.put("date", record.getDate());
                cv.put("time", record.getTime());
                cv.put("title", record.getTitle_id());

                if (record.getNote() != null)
                    cv.put("spare", record.getNote());
                else cv.put("spare", "");

                int title = record.getTitle_id();
                // пока что есть 8 типов операций (idшники 0-7)
                switch (title) {
                    // Every branch writes all five type-specific columns, so changing a record's
                    // type leaves no stale values. A bottle record of 120 edited into a left
                    // feeding of 15 ends with feeding_duration 15, quantity 0, both_right_duration
                    // 0 and empty end columns.
                    case RecContract.RecEntry.LEFT_BREAST: //кормление левой
                        // Unlike addRecord, zero durations are written as they are instead of
                        // being skipped.
                        cv.put("feeding_duration", record.getDurLeft());
                        cv.put("both_right_duration", 0);
                        cv.put("quantity", 0);
                        cv.put("end_date", "");
                        cv.put("end_time", "");
                        break;
                    case RecContract.RecEntry.RIGHT_BREAST: //кормление правой
                        cv.put("feeding_duration", record.getDurRight());
                        cv.put("both_right_duration", 0);
                        cv.put("quantity", 0);
                        cv.put("end_date", "");
                        cv.put("end_time", "");
                        break;
                    // Same column split as in addRecord: the left duration in feeding_duration,
                    // the right one in both_right_duration.
                    case RecContract.RecEntry.BOTH_BREASTS: //кормление двумя грудями
                        cv.put("feeding_duration", record.getDurLeft());
                        cv.put("both_right_duration", record.getDurRight());
                        cv.put("quantity", 0);
                        cv.put("end_date", "");
                        cv.put("end_time", "");
                        break;
                    // The quantity is written even when it is 0 or less, replacing any earlier
                    // value.
                    case RecContract.RecEntry.BOTTLE: //кормление из бутылочки
                        cv.put("quantity", record.getQuantity());
                        cv.put("feeding_duration", 0);
                        cv.put("both_right_duration", 0);
                        cv.put("end_date", "");
                        cv.put("end_time", "");
                        break;
                    // Solids and both diaper types share one branch, since none of them uses a
                    // type-specific column.
                    case RecContract.RecEntry.SOLIDS: //кормление + подгузник
                    case RecContract.RecEntry.DIAPER_WET: //подгузник
                    case RecContract.RecEntry.DIAPER_DIRTY: //подгузник
                        cv.put("quantity", 0);
                        cv.put("feeding_duration", 0);
                        cv.put("both_right_duration", 0);
                        cv.put("end_date", "");
                        cv.put("end_time", "");
                        break;
                    // An unfinished sleep is stored with empty-string end columns rather than
                    // NULL. That is why readers of end_date test for both null and isEmpty.
                    case RecContract.RecEntry.SLEEP: //сон
                        String end_date = record.getEndDate();
                        if (end_date != null) {
                            cv.put("end_date", end_date);
                            cv.put("end_time", record.getEndTime());
                        }
                        else {
                            cv.put("end_date", "");
                            cv.put("end_time", "");
                        }
                        cv.put("quantity", 0);
                        cv.put("feeding_duration", 0);
                        cv.put("both_right_duration", 0);
                        break;
                }

                //обновить запись
                // true only when at least one row matched the _id.
                return db.update("records",  cv, "_id = ? ",
                        new String[]{Integer.toString(r_id)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);

                // The main fragment takes precedence over the recycler. Only one of them can be
                // set, but that order decides which callback runs if the instance was built for
                // either.
                if (res) {
                    //если запись удачно изменена, должны обновить список ее в представлении
                    if (delegateMainFragment != null)
                        delegateMainFragment.onRecordUpdated();
                    else if (delegateRecycler != null)
                        delegateRecycler.onRecordUpdated();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Deletes the newest record of one category for baby_id, where feedingOrDiapers is
     * "last_feeding_title", "last_diapers_change_title" or "sleeping". It then moves the matching
     * MainActivity cache to the next newest record of that category, or clears it, and reports the
     * deleted row to the recycler and main fragment delegates.
     */
    public void deleteLastRecord(final int baby_id, final String feedingOrDiapers) {
        new AsyncTask<Void, Void, Boolean>() {

            // Filled in doInBackground only when a row was found and read in onPostExecute only
            // when done is true. AsyncTask makes the background write visible to the main thread.
            private Record recordToDelete;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // получаем несколько последних записей
                String[] columns = new String[] { "_id", "date", "time", "title", "spare",
                        "feeding_duration", "both_right_duration", "quantity", "end_date", "end_time"};
                // baby_id is spliced in as an int, while the title is a ? placeholder, so each
                // copy of this clause uses one entry of args.
                String where = "(baby_id = " + baby_id + " AND title = ?)";

                // For the diapers key and baby 3, where1 becomes "(baby_id = 3 AND title = ?) OR
                // (baby_id = 3 AND title = ?)", and args fills the two placeholders with
                // DIAPER_WET and DIAPER_DIRTY.
                String where1 = where;
                // Newest first, so the first row is the one to delete and the second is the record
                // that takes its place in the cache.
                String orderBy = "date DESC, time DESC"; //сортировка по убыванию даты и времени
                String[] args;
                // feedingOrDiapers must be one of the three keys below; the same strings pick the
                // cache to update further down.
                switch (feedingOrDiapers) {
                    case "last_feeding_title":
                        // Five OR-joined copies for the five feeding type ids. The number of
                        // copies must equal the length of args.
                        where1 += " OR " + where + " OR " + where + " OR " + where +  " OR " + where;
                        args = new String[] { String.valueOf(RecContract.RecEntry.LEFT_BREAST),
                                String.valueOf(RecContract.RecEntry.RIGHT_BREAST), String.valueOf(RecContract.RecEntry.BOTTLE),
                                String.valueOf(RecContract.RecEntry.SOLIDS), String.valueOf(RecContract.RecEntry.BOTH_BREASTS) };
                        break;
                    case "last_diapers_change_title":
                        where1 += " OR " + where;
                        args = new String[] { String.valueOf(RecContract.RecEntry.DIAPER_WET),
                                String.valueOf(RecContract.RecEntry.DIAPER_DIRTY) };
                        break;
                    case "sleeping":
                        // Sleep has a single type id, so the one-copy clause is used unchanged.
                        args = new String[] { String.valueOf(RecContract.RecEntry.SLEEP) };
                        break;
                    default: //такого быть не должно
                        args = null;
                        where1 = "";
                }

                // получаем только 3 последних записи
                @SuppressLint("Recycle") Cursor cursor = db.query(false, "records", columns, where1, args,
                        null, null, orderBy, "3");

                //удаляем последнюю запись
                // не забываем закрыть курсор
                if (cursor.moveToFirst())
                {
                    // Only the first two of the at most three rows are used. If the cursor is
                    // empty nothing is deleted and false is returned, which ends in the
                    // not-deleted toast.
                    int rec_id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String recDate = cursor.getString(cursor.getColumnIndex("date"));
                    String recTime = cursor.getString(cursor.getColumnIndex("time"));
                    int recTitle = cursor.getInt(cursor.getColumnIndex("title"));
                    //запоминаем удаляемую запись, чтобы передать ее делегатам
                    recordToDelete = new Record(rec_id, baby_id, recDate, recTime, recTitle);
                    // The row is deleted by the _id just read, so exactly the newest matching
                    // record goes, even if others share its date and time.
                    int res = db.delete("records", "_id="+rec_id, null); //вот тут удаляем запись

                    // The cache is touched only after a successful delete. A zero count returns
                    // false and leaves MainActivity unchanged.
                    if (res > 0) {
                        //теперь нужно обновить в активити последнюю запись данного типа
                        if (cursor.moveToNext()) {
                            //предшествующая запись становится последней
                            int prevRecId = cursor.getInt(cursor.getColumnIndex("_id"));
                            String prevRecDate = cursor.getString(cursor.getColumnIndex("date"));
                            String prevRecTime = cursor.getString(cursor.getColumnIndex("time"));
                            int prevRecTitle = cursor.getInt(cursor.getColumnIndex("title"));
                            // Unlike the write paths, this reads the stored note and trims it; a
                            // NULL note becomes an empty string.
                            String prevNote = cursor.getString(cursor.getColumnIndex("spare"));
                            if (prevNote == null)
                                prevNote = "";
                            else
                                prevNote = prevNote.trim();

                            switch (feedingOrDiapers) {
                                case "last_feeding_title":
                                    MainActivity.lastFeedingId = prevRecId;
                                    MainActivity.lastFeedingDate = prevRecDate;
                                    MainActivity.lastFeedingTime = prevRecTime;
                                    MainActivity.lastFeedingTitle = prevRecTitle;
                                    MainActivity.lastFeedingNote = prevNote;
                                    // Only the columns used by the previous record's type are
                                    // read, and the rest are zeroed. A previous bottle feeding of
                                    // 90 leaves lastFeedingQuantity at 90 and both durations at 0.
                                    switch (prevRecTitle) {
                                        case RecContract.RecEntry.LEFT_BREAST:
                                            int left_dur = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
                                            MainActivity.lastLeftDur = left_dur;
                                            MainActivity.lastRightDur = 0;
                                            MainActivity.lastFeedingQuantity = 0;
                                            break;
                                        case RecContract.RecEntry.RIGHT_BREAST:
                                            int right_dur = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
                                            MainActivity.lastLeftDur = 0;
                                            MainActivity.lastRightDur = right_dur;
                                            MainActivity.lastFeedingQuantity = 0;
                                            break;
                                        case RecContract.RecEntry.BOTH_BREASTS:
                                            int durLeft = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
                                            int durRight = cursor.getInt(cursor.getColumnIndex("both_right_duration"));
                                            MainActivity.lastLeftDur = durLeft;
                                            MainActivity.lastRightDur = durRight;
                                            MainActivity.lastFeedingQuantity = 0;
                                            break;
                                        case RecContract.RecEntry.BOTTLE:
                                            double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                                            MainActivity.lastFeedingQuantity = quantity;
                                            MainActivity.lastLeftDur = 0;
                                            MainActivity.lastRightDur = 0;
                                            break;
                                        case RecContract.RecEntry.SOLIDS:
                                            MainActivity.lastLeftDur = 0;
                                            MainActivity.lastRightDur = 0;
                                            MainActivity.lastFeedingQuantity = 0;
                                            break;
                                    }
                                    break;
                                case "last_diapers_change_title":
                                    MainActivity.lastDiapersId = prevRecId;
                                    MainActivity.lastDiapersChangeDate = prevRecDate;
                                    MainActivity.lastDiapersChangeTime = prevRecTime;
                                    MainActivity.lastDiapersChangeTitle = prevRecTitle;
                                    MainActivity.lastDiapersNote = prevNote;
                                    break;
                                case "sleeping":
                                    MainActivity.sleepId = prevRecId;
                                    MainActivity.sleepStartDate = prevRecDate;
                                    MainActivity.sleepStartTime = prevRecTime;
                                    // The end columns are copied raw. They can be NULL for a sleep
                                    // inserted unfinished or empty strings after an edit through
                                    // updateRecord.
                                    MainActivity.sleepEndDate = cursor.getString(cursor.getColumnIndex("end_date"));
                                    MainActivity.sleepEndTime = cursor.getString(cursor.getColumnIndex("end_time"));
                                    MainActivity.sleepNote = prevNote;
                                    break;
                            }
                        } else {//если предыдущей записи уже нет, то последняя запись этого типа обнуляется
                            // With no earlier record the cache is cleared: ids and titles become
                            // -1, strings null and numbers 0, the same cleared state
                            // getLastOperationsData writes.
                            switch (feedingOrDiapers) {
                                case "last_feeding_title":
                                    MainActivity.lastFeedingId = -1;
                                    MainActivity.lastFeedingDate = null;
                                    MainActivity.lastFeedingTime = null;
                                    MainActivity.lastFeedingTitle = -1;
                                    MainActivity.lastLeftDur = 0;
                                    MainActivity.lastRightDur = 0;
                                    MainActivity.lastFeedingQuantity = 0;
                                    MainActivity.lastFeedingNote = null;
                                    break;
                                case "last_diapers_change_title":
                                    MainActivity.lastDiapersId = -1;
                                    MainActivity.lastDiapersChangeDate = null;
                                    MainActivity.lastDiapersChangeTime = null;
                                    MainActivity.lastDiapersChangeTitle = -1;
                                    MainActivity.lastDiapersNote = null;
                                    break;
                                case "sleeping":
                                    MainActivity.sleepId = -1;
                                    MainActivity.sleepStartDate = null;
                                    MainActivity.sleepStartTime = null;
                                    MainActivity.sleepEndDate = null;
                                    MainActivity.sleepEndTime = null;
                                    MainActivity.sleepNote = null;
                                    break;
                            }
                        }
                        // The cursor is closed on every return path of this task, since the caller
                        // never sees it.
                        cursor.close();
                        return true;
                    } else {
                        cursor.close();
                        return false; //запись не удалена
                    }
                } else {
                    cursor.close();
                    return false; //запись не удалена
                }
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                super.onPostExecute(done);
                //если запись удалена, сообщаем об этом вызвавшему объекту
                if (done) {
                    // The two checks are independent rather than else-if; each receives the same
                    // Record, which holds only id, baby, date, time and title.
                    if (delegateRecycler != null) //операция вызвана из recycler-adapter
                        delegateRecycler.onDeleteLastRecord(recordToDelete);
                    if (delegateMainFragment != null) //операция вызвана из 1го фрагмента
                        delegateMainFragment.onDeleteLastRecord(feedingOrDiapers, recordToDelete);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * sql_where is a raw WHERE clause without the keyword, its ? filled from selectionArgs; null
     * selects every record.
     */
    public void getData(final String sql_where, final String... selectionArgs) {
        // The cursor produced here is returned open and never closed in this class; the delegate
        // that receives it owns it.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Cursor doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем запрос к бд - получаем курсор на нужные записи
                String[] columns = new String[] { "_id", "baby_id", "date", "time", "title", "spare",
                        "feeding_duration", "both_right_duration", "quantity", "end_date", "end_time"};
                // The sort order depends on the delegate: the recycler gets newest first, and the
                // main fragment, statistics and estimated-feedings screens get oldest first. The
                // settings export keeps null, so SQLite returns rows in no guaranteed order.
                String orderBy = null;
                if (delegateRecycler != null) //для списка записи по убыванию
                    orderBy = "date DESC, time DESC";
                else if (delegateMainFragment != null || delegateStatistics != null || delegateEstFeedings != null)
                    //для анализа - в порядке возрастания - от меньшей даты к большей
                    orderBy = "date ASC, time ASC";

                // With no arguments, selectionArgs is an empty array, so sql_where must contain no
                // placeholders; a null sql_where returns every row.
                return db.query("records", columns, sql_where, selectionArgs,
                        null, null, orderBy);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                // Only one delegate can be set, and the else-if order tries the five interfaces
                // that take a cursor. Instances built for the main activity, foods or health care
                // get no callback here.
                super.onPostExecute(result);

                //результат возвращается тому объекту, кто вызвал метод
                if (delegateRecycler != null)
                    delegateRecycler.onDataReceived(result);
                else if (delegateEstFeedings != null)
                    delegateEstFeedings.onDataReceived(result);
                else if (delegateMainFragment != null)
                    delegateMainFragment.onDataReceived(result);
                else if (delegateStatistics != null)
                    delegateStatistics.onDataReceived(result);
                else if (delegateSettings != null)
                    delegateSettings.onGetDataForExport(result);
            }
        }.execute();
    }

    /**
     * Deletes the single records row with rec's _id and hands the same Record back to the recycler
     * delegate. It leaves the MainActivity caches unchanged; deleteLastRecord is the path that
     * also moves them.
     */
    public void deleteRecord(final Record rec) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // удаляемую запись выбираем по _id
                return db.delete("records", "_id = " + rec.get_id(), null) > 0; //true - если удалена хотя бы одна запись
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                super.onPostExecute(done);

                // Only a recycler-built instance is notified; other instances see nothing unless
                // the delete fails and the toast appears.
                if (done) {
                    //возвращаем в метод объекта-recyclerViewAdapter
                    if (delegateRecycler != null)
                        delegateRecycler.onRecordDeleted(rec);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Restoring is a plain re-insert through addRecord, so the record comes back with a new _id,
     * and addRecord's rules for the baby check, caches and toasts apply. An instance built with
     * MainActivityAsyncResponse is answered with onRecordRestored.
     */
    public void restoreRecord(final Record rec) {
        //восстановление отменяемого удаления идентично добавлению новой записи
        addRecord(rec);
    }

    /**
     * Rebuilds all three MainActivity caches for MainActivity.current_baby_id from one
     * newest-first scan of that baby's records. The scan stops once a feeding, a diaper change and
     * a sleep have each been found; then the main activity, main fragment or recycler delegate is
     * notified, in that order of preference.
     */
    public void getLastOperationsData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем запрос к бд - получаем курсор на нужные записи
                String[] columns = new String[] { "_id", "date", "time", "title", "spare",
                        "feeding_duration", "both_right_duration", "quantity", "end_date", "end_time" };

                // Slot 0 holds the feeding, slot 1 the diaper change and slot 2 the sleep. A slot
                // still null after the scan means that category has no record and its cache is
                // cleared below.
                Record[] lastRecord = new Record[] { null, null, null };
                // The current baby id is read from the static field when the task runs in the
                // background, not when the method is called.
                Cursor cursor = db.query("records", columns, "(baby_id = " +
                                MainActivity.current_baby_id + ")", null, null, null,
                        "date DESC, time DESC");
                // An empty result skips the scan, so all three slots stay null and every cache
                // ends up cleared.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // The categories are disjoint lists of type ids, tested with contains, so one
                    // row can fill at most one slot.
                    List<Integer> feedingTitles = new ArrayList<>();
                    feedingTitles.add(RecContract.RecEntry.LEFT_BREAST);
                    feedingTitles.add(RecContract.RecEntry.RIGHT_BREAST);
                    feedingTitles.add(RecContract.RecEntry.BOTTLE);
                    feedingTitles.add(RecContract.RecEntry.SOLIDS);
                    feedingTitles.add(RecContract.RecEntry.BOTH_BREASTS);

                    List<Integer> diapersChangeTitles = new ArrayList<>();
                    diapersChangeTitles.add(RecContract.RecEntry.DIAPER_WET);
                    diapersChangeTitles.add(RecContract.RecEntry.DIAPER_DIRTY);

                    //флаги: найдены ли последние кормление, смена подгузника и сон
                    boolean[] indicators = new boolean[] { false, false, false };
                    // The loop steps with moveToNext until isAfterLast, or breaks once all three
                    // flags are set. With rows, newest first, sleep, wet diaper, bottle, the third
                    // row completes the set and no older row is read.
                    do {
                        int rec_title = cursor.getInt(cursor.getColumnIndex("title"));
                        // Because rows come newest first, the first feeding row met is the latest
                        // feeding, and the flag keeps older ones from replacing it.
                        if (!indicators[0] && feedingTitles.contains(rec_title)) { //если еще не была найдена подходящая запись кормления
                            Record feeding = new Record(cursor.getInt(cursor.getColumnIndex("_id")),
                                    MainActivity.current_baby_id,
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time")),
                                    rec_title);
                            // Each type reads only its own columns; SOLIDS matches no case, so no
                            // duration or quantity setter is called for it.
                            switch (rec_title) {
                                case RecContract.RecEntry.LEFT_BREAST:
                                    int left_dur = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
                                    feeding.setDurLeft(left_dur);
                                    break;
                                case RecContract.RecEntry.RIGHT_BREAST:
                                    int right_dur = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
                                    feeding.setDurRight(right_dur);
                                    break;
                                case RecContract.RecEntry.BOTH_BREASTS:
                                    int durLeft = cursor.getInt(cursor.getColumnIndex("feeding_duration"));
                                    int durRight = cursor.getInt(cursor.getColumnIndex("both_right_duration"));
                                    feeding.setDurLeft(durLeft);
                                    feeding.setDurRight(durRight);
                                    break;
                                case RecContract.RecEntry.BOTTLE:
                                    double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                                    feeding.setQuantity(quantity);
                                    break;
                            }

                            // Notes read here are trimmed, and NULL becomes an empty string, so
                            // the rebuilt caches never hold a null note for a found record.
                            String sp = cursor.getString(cursor.getColumnIndex("spare"));
                            if (sp != null) sp = sp.trim();
                            else sp = "";
                            feeding.setNote(sp);

                            lastRecord[0] = feeding;
                            indicators[0] = true; //последнее кормление найдено
                        }

                        // Wet and dirty changes count as one category; the type id kept in the
                        // Record tells them apart.
                        if (!indicators[1] && diapersChangeTitles.contains(rec_title)) { //если еще не была найдена подходящая запись смены подгузника
                            Record diapers = new Record(cursor.getInt(cursor.getColumnIndex("_id")),
                                    MainActivity.current_baby_id,
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time")),
                                    rec_title);

                            String sp = cursor.getString(cursor.getColumnIndex("spare"));
                            if (sp != null) sp = sp.trim();
                            else sp = "";
                            diapers.setNote(sp);

                            lastRecord[1] = diapers;
                            indicators[1] = true; //аналогично с подгузниками
                        }

                        // The newest sleep is taken whether or not it has finished, so the sleep
                        // cache can describe one still in progress.
                        if (!indicators[2] && rec_title == RecContract.RecEntry.SLEEP) { //если еще не была найдена подходящая запись сна
                            Record sleep = new Record(cursor.getInt(cursor.getColumnIndex("_id")),
                                    MainActivity.current_baby_id,
                                    cursor.getString(cursor.getColumnIndex("date")),
                                    cursor.getString(cursor.getColumnIndex("time")),
                                    rec_title);

                            // The setters run only for a non-empty end date, so a sleep with a
                            // NULL or empty end_date reaches the cache with whatever end values
                            // the Record holds by default.
                            String endDate = cursor.getString(cursor.getColumnIndex("end_date")); //возможно null - если сон ещё не закончен
                            if (endDate != null && !endDate.isEmpty()) {
                                sleep.setEndDate(endDate);
                                sleep.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
                            }

                            String sp = cursor.getString(cursor.getColumnIndex("spare"));
                            if (sp != null) sp = sp.trim();
                            else sp = "";
                            sleep.setNote(sp);

                            lastRecord[2] = sleep;
                            indicators[2] = true; //аналогично со сном
                        }

                        // Breaking as soon as all three flags are set avoids reading older rows
                        // once nothing more can change.
                        if (indicators[0] && indicators[1] && indicators[2])
                            break;
                        else cursor.moveToNext(); //переходим к следующей записи
                    } while (!cursor.isAfterLast());
                }
                // Closed here on both the empty and the non-empty path, since the cursor never
                // leaves this task.
                cursor.close();

                // The static caches are written in doInBackground, off the main thread, and
                // delegates are told only afterwards in onPostExecute.
                if (lastRecord[0] != null) {
                    MainActivity.lastFeedingId = lastRecord[0].get_id();
                    MainActivity.lastFeedingDate = lastRecord[0].getDate();
                    MainActivity.lastFeedingTime = lastRecord[0].getTime();
                    MainActivity.lastFeedingTitle = lastRecord[0].getTitle_id();
                    MainActivity.lastLeftDur = lastRecord[0].getDurLeft();
                    MainActivity.lastRightDur = lastRecord[0].getDurRight();
                    MainActivity.lastFeedingQuantity = lastRecord[0].getQuantity();
                    MainActivity.lastFeedingNote = lastRecord[0].getNote();
                } else {
                    // Cleared state: ids and titles -1, dates, times and notes null, durations and
                    // quantity 0, matching what deleteLastRecord writes when no record is left.
                    MainActivity.lastFeedingId = -1;
                    MainActivity.lastFeedingDate = null;
                    MainActivity.lastFeedingTime = null;
                    MainActivity.lastFeedingTitle = -1;
                    MainActivity.lastLeftDur = 0;
                    MainActivity.lastRightDur = 0;
                    MainActivity.lastFeedingQuantity = 0;
                    MainActivity.lastFeedingNote = null;
                }

                if (lastRecord[1] != null) {
                    MainActivity.lastDiapersId = lastRecord[1].get_id();
                    MainActivity.lastDiapersChangeDate = lastRecord[1].getDate();
                    MainActivity.lastDiapersChangeTime = lastRecord[1].getTime();
                    MainActivity.lastDiapersChangeTitle = lastRecord[1].getTitle_id();
                    MainActivity.lastDiapersNote = lastRecord[1].getNote();
                } else {
                    MainActivity.lastDiapersId = -1;
                    MainActivity.lastDiapersChangeDate = null;
                    MainActivity.lastDiapersChangeTime = null;
                    MainActivity.lastDiapersChangeTitle = -1;
                    MainActivity.lastDiapersNote = null;
                }

                if (lastRecord[2] != null) {
                    MainActivity.sleepId = lastRecord[2].get_id();
                    MainActivity.sleepStartDate = lastRecord[2].getDate();
                    MainActivity.sleepStartTime = lastRecord[2].getTime();
                    MainActivity.sleepEndDate = lastRecord[2].getEndDate();
                    MainActivity.sleepEndTime = lastRecord[2].getEndTime();
                    MainActivity.sleepNote = lastRecord[2].getNote();
                } else {
                    MainActivity.sleepId = -1;
                    MainActivity.sleepStartDate = null;
                    MainActivity.sleepStartTime = null;
                    MainActivity.sleepEndDate = null;
                    MainActivity.sleepEndTime = null;
                    MainActivity.sleepNote = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // No value is passed back; delegates are expected to read the refreshed static
                // fields on MainActivity.
                super.onPostExecute(aVoid);

                //вернуть результат тому объекту, из которого пришел запрос
                if (delegateMainActivity != null) //запрос из активити
                    delegateMainActivity.onGetLastOperationsData();
                else if (delegateMainFragment != null) //запрос из 1го фрагмента
                    delegateMainFragment.onGetLastOperationsData();
                else if (delegateRecycler != null) //запрос из recycler-adapter
                    delegateRecycler.onGetLastOperationsData();
            }
        }.execute();
    }

    /**
     * Finds the newest sleep of baby_id whose end_date is non-empty and passes it as a Record with
     * start and end values but no _id. null is passed when no finished sleep exists. Both the
     * recycler and the main fragment delegate are checked.
     */
    public void getLastFinishedSleepRecord(final int baby_id) {
        new AsyncTask<Void, Void, Record>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Record doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем запрос к бд - получаем курсор на нужные записи
                String[] columns = new String[] { "_id", "date", "time", "title", "spare",
                        "feeding_duration", "both_right_duration", "quantity", "end_date", "end_time"};
                // The end_date test excludes both NULL, which an unfinished insert leaves, and the
                // empty string, which updateRecord writes for an unfinished sleep.
                String sql_where = "(baby_id = " + baby_id + " AND title = 7 AND (end_date IS NOT NULL AND end_date != ''))"; //только завершенные сны
                // Sorting is by start, so "newest" means the latest start among finished sleeps,
                // not the latest end.
                String orderBy = "date DESC, time DESC"; //сортировка по убыванию даты и времени

                // получаем только 3 последних записи
                Cursor cursor = db.query(false, "records", columns, sql_where, null,
                        null, null, orderBy, "3");

                // Stays null when the cursor is empty, and that null is what the delegates
                // receive.
                Record rec = null;
                //проверяем первую запись - она должна быть последним завершенным сном
                if (cursor.moveToFirst())
                {
                    String date_start = cursor.getString(cursor.getColumnIndex("date"));
                    String time_start = cursor.getString(cursor.getColumnIndex("time"));
                    String date_end = cursor.getString(cursor.getColumnIndex("end_date"));
                    String time_end = cursor.getString(cursor.getColumnIndex("end_time"));

                    // The four-argument constructor sets no id, so the result cannot be used to
                    // update or delete the row.
                    rec = new Record(baby_id, date_start, time_start, RecContract.RecEntry.SLEEP);
                    rec.setEndDate(date_end);
                    rec.setEndTime(time_end);
                }
                cursor.close();
                return rec;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Record result) {
                super.onPostExecute(result);

                // запись передается объекту, который вызвал метод
                if (delegateRecycler != null)
                    delegateRecycler.onGetLastFinishedSleepRecord(result);
                // Not chained with else; whichever of the two delegates is set gets the same
                // Record, which may be null.
                if (delegateMainFragment != null)
                    delegateMainFragment.onGetLastFinishedSleepRecord(result);
            }
        }.execute();
    }

    //получить все данные о детях, имеющихся в базе
    public void getAllBabies() {
        // Returns every column of every babies row, unordered, and passes the cursor open to the
        // main activity delegate; no other delegate is served.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // возвращаем все записи о детях
                return db.query("babies", null, null, null, null, null, null);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);

                if (delegateMainActivity != null) //возвращаем курсор активности
                    delegateMainActivity.onGetAllBabies(result);
            }
        }.execute();
    }

    /**
     * Inserts a babies row, writes the new id into the Baby and, on success, passes it to the main
     * activity delegate. An id of -1 from insert shows the account-not-created toast instead.
     */
    public void addBaby(final Baby baby) {
        new AsyncTask<Void, Void, Baby>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Baby doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение и добавляем в БД нового ребенка
                ContentValues cv = new ContentValues();
                // The baby's name is written to the babies column called baby_id, and updateBaby
                // writes the same column, so both must change together.
                cv.put("baby_id", baby.getName());
                cv.put("date_of_birth", baby.getDate_of_birth());
                cv.put("theme_id", baby.getTheme_id());

                // вставляем запись и получаем её id
                long id =db.insert("babies", null, cv);
                // insert's -1 failure result survives the int cast and is what onPostExecute
                // tests.
                baby.set_id((int)id);

                return baby;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Baby withId) {
                super.onPostExecute(withId);

                //toast выводится только если операция не была выполнена
                if (withId.get_id() != -1) {
                    if (delegateMainActivity != null) //ссылка на mainactivity
                        delegateMainActivity.onBabyAdded(withId);
                } else
                    Toast.makeText(context,
                            context.getResources().getString(R.string.account_was_not_created),
                            Toast.LENGTH_LONG).show(); //показываем toast в главном потоке
            }
        }.execute();
    }

    /**
     * Overwrites name, birth date and theme of the babies row whose _id equals baby.get_id(). On
     * success it hands the same Baby to the settings delegate; otherwise it shows the
     * could-not-update toast.
     */
    public void updateBaby(final Baby baby) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение
                // изменяем запись
                ContentValues cv = new ContentValues();
                int b_id = baby.get_id(); //id записи, который нужно обновить
                // _id is set to the value it already has, so the update never changes the row's
                // key.
                cv.put("_id", b_id);
                cv.put("baby_id", baby.getName());
                cv.put("date_of_birth", baby.getDate_of_birth());
                cv.put("theme_id", baby.getTheme_id());

                //обновить запись
                return db.update("babies",  cv, "_id = ? ",
                        new String[]{Integer.toString(b_id)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);

                // Only the settings delegate is notified; other instances get nothing on success.
                if (res) {
                    //если запись удачно изменена, должны обновить список ее в представлении
                    if (delegateSettings != null) //вызвано по ссылке на settings activity
                        delegateSettings.onBabyUpdated(baby);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Inserts a new_foods row for a product introduced to a baby, with allergy details and note,
     * and writes the new id back into the Food. The callback fires only when the insert succeeded
     * and a food delegate exists; any other case shows the food-not-saved toast.
     */
    public void addNewFood(final Food newFood) {
        new AsyncTask<Void, Void, Food>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Food doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение и добавляем в БД новый продукт
                ContentValues cv = new ContentValues();
                cv.put("baby_id", newFood.getBabyId());
                cv.put("product_name", newFood.getName());
                cv.put("date_of_introduction", newFood.getIntroduction_date());
                cv.put("time_of_introduction", newFood.getIntroduction_time());
                //если продукты вызвали аллергию, то указываем
                cv.put("allergy_state", (newFood.isAllergy()) ? RecContract.NewFoodEntry.TRUE : RecContract.NewFoodEntry.FALSE);
                // The allergy date and time are written whatever the allergy state, so for a food
                // without allergy they hold whatever the Food returns.
                cv.put("date_of_allergy", newFood.getAllergy_date());
                cv.put("time_of_allergy", newFood.getAllergy_time());
                // A null note becomes an empty string, as with record notes.
                if (newFood.getNote() != null)
                    cv.put("spare_foods", newFood.getNote());
                else cv.put("spare_foods","");

                // вставляем запись и получаем её id
                long id =db.insert("new_foods", null, cv);
                newFood.set_id((int)id);

                return newFood;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Food withId) {
                super.onPostExecute(withId);
                // The Food exposes its id through getId even though it is set through set_id; a -1
                // here means the insert failed.
                int rec_id = withId.getId();
                //toast выводится только если операция не была выполнена
                if (rec_id != -1 && delegateNewFoods != null)
                    delegateNewFoods.onFoodAdded(withId);
                else
                    Toast.makeText(context, context.getResources().getString(R.string.food_was_not_saved), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /**
     * sql_where is a full WHERE clause without the keyword. No selection arguments are passed, so
     * every value must already be inside the string, and null returns every food. The cursor goes
     * open to the food delegate.
     */
    public void getFoodData(final String sql_where) {
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Cursor doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем запрос к бд - получаем курсор на нужные записи
                String[] columns = new String[] {"_id", "baby_id", "product_name", "date_of_introduction", "time_of_introduction",
                        "allergy_state", "date_of_allergy", "time_of_allergy", "spare_foods"};

                // Newest introduction first, date before time, compared as stored.
                String orderby = "date_of_introduction DESC, time_of_introduction DESC";
                return db.query("new_foods", columns, sql_where, null, null,
                        null, orderby);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);

                if (delegateNewFoods != null)
                    delegateNewFoods.onFoodDataReceived(result);
            }
        }.execute();
    }

    /**
     * Rewrites every column of the new_foods row whose _id equals the Food's id, then calls
     * onFoodUpdated or shows the could-not-update-food toast.
     */
    public void updateFood(final Food updatedValuesFood) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение
                // изменяем запись
                ContentValues cv = new ContentValues();
                int r_id = updatedValuesFood.getId(); //id записи, который нужно обновить
                // The id is written back unchanged, so the row keeps its key.
                cv.put("_id", r_id);
                cv.put("baby_id", updatedValuesFood.getBabyId());
                cv.put("product_name", updatedValuesFood.getName());
                cv.put("date_of_introduction", updatedValuesFood.getIntroduction_date());
                cv.put("time_of_introduction", updatedValuesFood.getIntroduction_time());
                //если продукты вызвали аллергию, то указываем
                cv.put("allergy_state", (updatedValuesFood.isAllergy()) ? RecContract.NewFoodEntry.TRUE : RecContract.NewFoodEntry.FALSE);
                cv.put("date_of_allergy", updatedValuesFood.getAllergy_date());
                cv.put("time_of_allergy", updatedValuesFood.getAllergy_time());
                if (updatedValuesFood.getNote() != null)
                    cv.put("spare_foods", updatedValuesFood.getNote());
                else cv.put("spare_foods","");

                //обновить запись
                return db.update("new_foods",  cv, "_id = ? ",
                        new String[]{Integer.toString(r_id)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);

                if (res) {
                    //если запись удачно изменена, должны обновить список ее в представлении
                    if (delegateNewFoods != null) //вызвано по ссылке на NewFoodsActivity
                        delegateNewFoods.onFoodUpdated();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_food_record), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Deletes the new_foods row with this id. The delete callback carries no id, so the delegate
     * must reload or track the row itself.
     */
    public void deleteFood(final int food_id) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // удаляемую запись выбираем по _id
                return db.delete("new_foods", "_id = " + food_id, null) > 0; //true - если удалена хотя бы одна запись
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                super.onPostExecute(done);

                if (done) {
                    //возвращаем в метод объекта-NewFoodsActivity
                    if (delegateNewFoods != null)
                        delegateNewFoods.onFoodDeleted();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Removes a baby and its data: the records, new_foods and medicines_and_health rows whose
     * baby_id equals babyId, then the babies row whose _id is babyId. The four deletes are
     * separate statements, and the first three counts are not checked, so done reports only
     * whether the babies row was removed.
     */
    public void deleteAccount(final int babyId) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // The same id matches baby_id in the three child tables and _id in babies; the
                // child rows go first.
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                //стираем записи ребенка из записей
                db.delete("records", "baby_id = " + babyId, null);

                //стираем записи о продуктах из записей - удаляем все записи для выбранного ребенка
                db.delete("new_foods", "baby_id = " + babyId, null);

                //стираем записи о здоровье выбранного ребенка
                db.delete("medicines_and_health", "baby_id = " + babyId, null);

                // удаляемую запись выбираем по _id
                return db.delete("babies", "_id = " + babyId, null) > 0; //true - если удалена хотя бы одна запись
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean done) {
                super.onPostExecute(done);

                if (done) {
                    //возвращаем в метод объекта- activity
                    if (delegateSettings != null)
                        delegateSettings.onAccountDeleted();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.account_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Inserts a medicines_and_health row and writes the new id into the HealthRecord.
     * onHealthRecordAdded is called only when the insert succeeded and a health-care delegate
     * exists; otherwise the record-not-saved toast is shown.
     */
    public void addHealthRecord(final HealthRecord healthRecord) {
        new AsyncTask<Void, Void, HealthRecord>() {

            @Override
            protected HealthRecord doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар параметр-значение и добавляем в БД новую запись
                ContentValues cv = new ContentValues();
                cv.put("baby_id", healthRecord.getBaby_id());
                cv.put("date", healthRecord.getDate());
                cv.put("time", healthRecord.getTime());
                // A null medicine name, note or vaccine name is stored as an empty string, so
                // these text columns are never left unset by an insert.
                if (healthRecord.getDrugName() != null)
                    cv.put("medicine_name", healthRecord.getDrugName());
                else cv.put("medicine_name","");
                // A dose or temperature of zero or less is left out, so the column keeps its table
                // default; updateHealthRecord writes -1 in that case instead.
                double dose = healthRecord.getDose();
                if (dose > 0) cv.put("dose", dose);
                double temperature = healthRecord.getTemperature();
                if (temperature > 0) cv.put("temperature", temperature);
                String note = healthRecord.getNote();
                if (healthRecord.getNote() != null)
                    cv.put("note", note);
                else cv.put("note", "");

                String vaccineName = healthRecord.getVaccineName();
                if (healthRecord.getVaccineName() != null)
                    cv.put("vaccine_name", vaccineName);
                else cv.put("vaccine_name", "");

                // вставляем запись и получаем её id
                long id =db.insert("medicines_and_health", null, cv);
                // As in the other inserts, -1 from insert marks failure and is what onPostExecute
                // tests.
                healthRecord.set_id((int)id);
                return healthRecord;
            }

            @Override
            protected void onPostExecute(HealthRecord withId) {
                super.onPostExecute(withId);

                //toast выводится только если операция не была выполнена
                if (withId.get_id() != -1 && delegateHealthCare != null)
                    delegateHealthCare.onHealthRecordAdded();
                else
                    Toast.makeText(context,
                            context.getResources().getString(R.string.record_was_not_saved),
                            Toast.LENGTH_LONG).show(); //показываем toast в главном потоке
            }
        }.execute();
    }

    /**
     * sql_where is a raw WHERE clause, its ? filled from selectionArgs. Rows come newest first, and
     * the cursor is passed open to the health-care delegate.
     */
    public void getHealthCareData(final String sql_where, final String... selectionArgs) {
        // The cursor built here is passed open to the health-care delegate and never closed in
        // this class.
        new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем запрос к бд - получаем курсор на нужные записи
                String[] columns = new String[] { "_id", "baby_id", "date", "time", "medicine_name", "dose", "temperature", "note", "vaccine_name"};

                String orderBy = "date DESC, time DESC";
                return db.query("medicines_and_health", columns, sql_where, selectionArgs, null,
                        null, orderBy);
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);

                // возвращаем курсор через delegateHealthCare
                if (delegateHealthCare != null)
                    delegateHealthCare.onHealthCareDataReceived(result);
            }
        }.execute();
    }

    /**
     * Deletes the medicines_and_health row with this id; success calls onHealthRecordDeleted with
     * no arguments, and failure shows the not-deleted toast.
     */
    public void deleteHealthRecord(final int recId) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // удаляемую запись выбираем по _id
                return db.delete("medicines_and_health", "_id = " + recId, null) > 0; //true - если удалена хотя бы одна запись
            }

            @Override
            protected void onPostExecute(Boolean done) {
                super.onPostExecute(done);

                if (done) {
                    //возвращаем в метод объекта-HealthCareActivity
                    if (delegateHealthCare != null)
                        delegateHealthCare.onHealthRecordDeleted();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.record_was_not_deleted), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Rewrites every column of the medicines_and_health row whose _id matches, then calls
     * onHealthRecordUpdated or shows the could-not-update toast.
     */
    public void updateHealthRecord(final HealthRecord updatedValuesHealth) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteOpenHelper recDbHelper = RecDbHelper.getInstance(context);
                SQLiteDatabase db = recDbHelper.getWritableDatabase();

                // создаем Map из пар имя_столбца-значение
                // изменяем запись
                ContentValues cv = new ContentValues();
                int r_id = updatedValuesHealth.get_id(); //id записи, который нужно обновить
                // The id is written back as it is, so the row keeps its key.
                cv.put("_id", r_id);
                cv.put("baby_id", updatedValuesHealth.getBaby_id());
                cv.put("date", updatedValuesHealth.getDate());
                cv.put("time", updatedValuesHealth.getTime());
                if (updatedValuesHealth.getDrugName() != null)
                    cv.put("medicine_name", updatedValuesHealth.getDrugName());
                else cv.put("medicine_name","");
                // A missing dose is stored as -1 rather than skipped: a dose of 0 becomes -1, so
                // an edited row and a freshly inserted one can differ in how "no dose" is stored.
                double newDose = updatedValuesHealth.getDose();
                if (newDose > 0)
                    cv.put("dose", newDose);
                else
                    cv.put("dose", -1);
                // Temperature follows the same rule: a value of zero or less becomes -1.
                double newTemperature = updatedValuesHealth.getTemperature();
                if (newTemperature > 0)
                    cv.put("temperature", newTemperature);
                else
                    cv.put("temperature", -1);
                if (updatedValuesHealth.getNote() != null)
                    cv.put("note", updatedValuesHealth.getNote());
                else cv.put("note","");

                if (updatedValuesHealth.getVaccineName() != null)
                    cv.put("vaccine_name", updatedValuesHealth.getVaccineName());
                else cv.put("vaccine_name","");

                //обновить запись
                return db.update("medicines_and_health",  cv, "_id = ? ",
                        new String[]{Integer.toString(r_id)}) > 0;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);

                if (res) {
                    //если запись удачно изменена, должны обновить список ее в представлении
                    if (delegateHealthCare != null) //вызвано по ссылке на HealthCareactivity
                        delegateHealthCare.onHealthRecordUpdated();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.could_not_update_info), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }


    /**
     * Callbacks for the first records screen: the oldest-first cursor from getData, the add and
     * update results, deleteLastRecord results, the cache-refresh notice and the last finished
     * sleep.
     */
    public interface MainFragmentAsyncResponse {
        void onDataReceived(Cursor cursor);
        /**
         * type is the operationType from addRecord: one of the three cache keys, or an empty
         * string when no cache was replaced.
         */
        void onRecordAdded(String type);
        void onRecordUpdated();
        /**
         * type repeats the key given to deleteLastRecord; deleted carries only id, baby, date,
         * time and title.
         */
        void onDeleteLastRecord(String type, Record deleted);
        void onGetLastOperationsData();
        /**
         * rec is null when the baby has no finished sleep, and otherwise carries no id.
         */
        void onGetLastFinishedSleepRecord(Record rec);
    }

    /**
     * Callbacks for the records list. Its getData cursor comes newest first, and single deletes
     * return the Record that was removed.
     */
    public interface RecordsRecyclerViewAsyncResponse {
        void onDataReceived(Cursor cursor);
        void onRecordUpdated();
        void onRecordDeleted(Record deleted);
        /**
         * Called after deleteLastRecord, with the same Record the main fragment would receive.
         */
        void onDeleteLastRecord(Record deleted);
        void onGetLastOperationsData();
        void onGetLastFinishedSleepRecord(Record rec);
    }

    /**
     * Receives the oldest-first cursor from getData; it has no other callback.
     */
    public interface EstimatedFeedingsAsyncResponse {
        void onDataReceived(Cursor cursor);
    }

    /**
     * Callbacks for the main activity: the cache refresh, the babies cursor, a newly inserted Baby
     * and successful adds through addRecord, which restoreRecord also uses.
     */
    public interface  MainActivityAsyncResponse {
        void onGetLastOperationsData();
        /**
         * The cursor holds every babies column and is passed open.
         */
        void onGetAllBabies(Cursor cursor);
        void onBabyAdded(Baby baby);
        void onRecordRestored();
    }

    /**
     * Callbacks for the food screen. The add returns the Food with its new id, while the update
     * and delete callbacks carry no data.
     */
    public interface NewFoodsAsyncResponse {
        void onFoodDataReceived(Cursor cursor);
        void onFoodAdded(Food food);
        void onFoodUpdated();
        void onFoodDeleted();
    }

    /**
     * Receives the oldest-first cursor from getData; it has no other callback.
     */
    public interface StatisticsAsyncResponse {
        void onDataReceived(Cursor cursor);
    }

    /**
     * Callbacks for account settings; onGetDataForExport gets an unordered, open cursor from
     * getData.
     */
    public interface AccountSettingsAsyncResponse {
        void onBabyUpdated(Baby baby);
        void onGetDataForExport(Cursor cursor);
        /**
         * Called only when the babies row itself was deleted.
         */
        void onAccountDeleted();
    }

    /**
     * Callbacks for the health-care screen; only the query callback carries data, a newest-first
     * open cursor.
     */
    public interface HealthCareActivityAsyncResponse {
        void onHealthCareDataReceived(Cursor cursor);
        void onHealthRecordAdded();
        void onHealthRecordDeleted();
        void onHealthRecordUpdated();
    }
}
