package se.priratia.clean.local.todolist.source;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import se.priratia.clean.data.todolist.ITodoListLocalDataSource;
import se.priratia.clean.local.todolist.database.TodoListDao;
import se.priratia.clean.local.todolist.database.model.LocalTodoEntity;
import se.priratia.clean.local.todolist.mapper.TodoListMapper;
import se.priratia.clean.presentation.todolist.entity.TodoEntity;
import se.priratia.logging.Logger;

public class TodoListLocalDataSource implements ITodoListLocalDataSource {

    private final TodoListDao todoListDao;

    public TodoListLocalDataSource(TodoListDao todoListDao) {
        this.todoListDao = todoListDao;
    }

    @Override
    public Completable deleteTodo(UUID todoId) {
        return todoListDao.deleteTodo(todoId);
    }

    @Override
    public Observable<List<TodoEntity>> queryTodos(int limit, int skip) {
      // Limit and skip go to the DAO unchanged, and each list the DAO emits is converted as a
      // whole, so an empty result stays an empty list.
      return todoListDao.queryTodos(limit, skip)
              .map(localTodoEntityList -> localTodoEntityList.stream().map(TodoListLocalDataSource::toTodoEntity).collect(Collectors.toList()));
    }

    @Override
    public Observable<List<TodoEntity>> queryTodosFiltered(int limit, int skip) {
        return todoListDao.queryTodosFiltered(limit, skip)
                .map(localTodoEntityList -> localTodoEntityList.stream().map(TodoListLocalDataSource::mapLocalToEntity).collect(Collectors.toList()));
    }

    @Override
    public Observable<List<TodoEntity>> queryTodosSorted(int limit, int skip) {
        return todoListDao.queryTodosSorted(limit, skip)
                .map(localTodoEntityList -> localTodoEntityList.stream().map(TodoListLocalDataSource::mapLocalEntity).collect(Collectors.toList()));

    }

    @Override
    public Observable<List<TodoEntity>> queryTodosLogged(int limit, int skip) {
        return todoListDao.queryTodosLogged(limit, skip)
                .map(localTodoEntityList -> localTodoEntityList.stream().map(TodoListLocalDataSource::convertToTodoEntity)
                        .collect(Collectors.toList()))
                .doOnNext(todoEntities -> {
                    Logger.logInfoDefault("::---(local) " + todoEntities);
                });
    }

    @Override
    public Observable<TodoEntity> getTodo(UUID todoId) {
        // Each emitted local row is converted with a new mapper instance, the same conversion the
        // static helpers below perform.
        return todoListDao.getTodo(todoId)
                .map(entity -> (new TodoListMapper().mapFromLocal(entity)));
    }

    @Override
    public Completable saveTodo(TodoEntity todo) {
        return todoListDao.insertTodo(new TodoListMapper().mapToLocal(todo));
    }

    @Override
    public Completable updateTodo(TodoEntity todo) {
        return todoListDao.updateTodo(new TodoListMapper().mapToLocal(todo));
    }

    @Override
    public Completable saveTodos(List<LocalTodoEntity> todos) {
        // Unlike saveTodo, this takes rows that are already in local form, so no mapper runs
        // before the insert.
        return todoListDao.insertTodos(todos);
    }

    /**
     * Used as the method reference in queryTodosLogged; toTodoEntity, mapLocalEntity and
     * mapLocalToEntity perform the same mapFromLocal call for the other queries.
     */
    public static TodoEntity convertToTodoEntity(LocalTodoEntity localTodoEntity) {
        return new TodoListMapper().mapFromLocal(localTodoEntity);
    }

    public static TodoEntity toTodoEntity(LocalTodoEntity localTodoEntity) {
        return new TodoListMapper().mapFromLocal((localTodoEntity));
    }

    public static TodoEntity mapLocalEntity(LocalTodoEntity localTodoEntity) {
            return new TodoListMapper().mapFromLocal((localTodoEntity));
    }

    public static TodoEntity mapLocalToEntity(LocalTodoEntity localTodoEntity) {
            return new TodoListMapper().mapFromLocal((localTodoEntity));
    }
}
