/*
 * Declares the Room queries and writes for LocalTodoEntity. Reads return Observables that re-emit
 * when the table changes, and writes return Completables that run when subscribed.
 */
package se.priratia.clean.local.todolist.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.local.todolist.database.model.LocalTodoEntity;

/**
 * Room data access for the todo list, read a page (limit, skip) at a time: all, the open ones, all
 * by title, and the done ones (the log).
 */
@Dao
public interface TodoListDao {
    /**
     * skip counts rows, not pages: limit 20 with skip 40 returns rows 41 to 60. With no ORDER BY,
     * SQLite does not fix which rows those are.
     */
    @Query("SELECT * FROM LocalTodoEntity LIMIT :limit OFFSET :skip")
    Observable<List<LocalTodoEntity>> queryTodos(int limit, int skip);

    /**
     * done is stored as an integer, so 0 selects the open items here and 1 the done ones in
     * queryTodosLogged.
     */
    @Query("SELECT * FROM LocalTodoEntity WHERE done = 0 LIMIT :limit OFFSET :skip")
    Observable<List<LocalTodoEntity>> queryTodosFiltered(int limit, int skip);

    @Query("SELECT * FROM LocalTodoEntity ORDER BY title LIMIT :limit OFFSET :skip")
    Observable<List<LocalTodoEntity>> queryTodosSorted(int limit, int skip);

    @Query("SELECT * FROM LocalTodoEntity WHERE done = 1 LIMIT :limit OFFSET :skip")
    Observable<List<LocalTodoEntity>> queryTodosLogged(int limit, int skip);

    @Query("SELECT * FROM LocalTodoEntity WHERE id = :todoId")
    Observable<LocalTodoEntity> getTodo(UUID todoId);

    /**
     * REPLACE overwrites a row with the same id instead of failing, so inserting can also update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertTodo(LocalTodoEntity todo);

    /**
     * Matches the row by primary key; an id not in the table changes nothing.
     */
    @Update
    Completable updateTodo(LocalTodoEntity todo);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Completable insertTodos(List<LocalTodoEntity> todos);

    @Query("DELETE FROM LocalTodoEntity WHERE id = :todoId")
    Completable deleteTodo(UUID todoId);
}
