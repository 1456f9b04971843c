package se.priratia.clean.data.todolist;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;

import se.priratia.clean.local.todolist.database.model.LocalTodoEntity;
import se.priratia.clean.presentation.todolist.entity.TodoEntity;

/**
 * Local store of the todo list. Reads are paged (limit, skip); writes return a Completable.
 */
public interface ITodoListLocalDataSource {
    Completable deleteTodo(UUID todoId);

    Observable<List<TodoEntity>> queryTodos(int limit, int skip);

    Observable<List<TodoEntity>> queryTodosFiltered(int limit, int skip);

    Observable<List<TodoEntity>> queryTodosSorted(int limit, int skip);

    Observable<List<TodoEntity>> queryTodosLogged(int limit, int skip);

    Observable<TodoEntity> getTodo(UUID todoId);

    Completable saveTodo(TodoEntity todo);

    Completable updateTodo(TodoEntity todo);

    Completable saveTodos(List<LocalTodoEntity> todos);
}
