package se.priratia.utils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ExcludeListUtil {

    public static <T> String toJson(List<T> ids) {
        // Skicka alltid en lista, om inget finns kommer listan vara en tom lista
        if(ids == null) ids = new ArrayList<T>();
        return JSONUtil.getInstance().getGson().toJson(ids);
    }

    public static <TIdType, TEntityType> ExcludeListResult<TIdType,TEntityType> parseExcludeResult(List<TIdType> ids, String json, Class<TIdType> idClassType, Class<TEntityType> entityClassType) {

        // Skapa fullständigt json objekt med entity class type
        Type type = TypeToken.getParameterized(Map.class, idClassType, entityClassType).getType();
        Map<TIdType, TEntityType> entities = JSONUtil.getInstance().getGson().fromJson(json, type);

        ExcludeListResult<TIdType, TEntityType> result = new ExcludeListResult<>(entities, ids);
        return result;
    }

    public static class ExcludeListResult<TIdType, TEntityType> {

        private final List<TIdType> ids;
        private final Map<TIdType, TEntityType> entities;

        private ExcludeListResult(Map<TIdType, TEntityType> entities, List<TIdType> ids) {
            this.ids = ids;
            this.entities = entities;
        }

        public List<TIdType> keepIdsNotInMap(List<TIdType> idListToStayInList) {
            // Returnera lista med guids som inte finns i responslistan

            if(entities != null && ids != null) {
                // Skapa set av guid som vi ska töra att skapa
                Set<TIdType> photosToUpdate = new HashSet<TIdType>(idListToStayInList);

                // Nycklarna i responsen med entiteter
                Set<TIdType> dbColumnEntities = entities.keySet();

                List<TIdType> idsNotInMap =
                        photosToUpdate.stream().filter(t -> isNotInKeys(dbColumnEntities, t))
                        .collect(Collectors.<TIdType>toList());

                return idsNotInMap;
            }

            return null;
        }

        public static <TIdType> boolean isNotInKeys(Set<TIdType> dbColumnEntities, TIdType t) {
            return !dbColumnEntities.contains(t);
        }

        public List<TEntityType> entitiesExcludingIds(List<TIdType> idsToExcludeFromResult) {
            // Returnera alla entiteter, men exkludera de ids som anges

            if(entities != null && ids != null && idsToExcludeFromResult != null) {
                // 1. Hitta ut de uuid vi ska ha entiteter på
                // 2. Skaffa alla databas entiteter av uuid

                Set<TIdType> photosToUpdate = new HashSet<TIdType>(idsToExcludeFromResult);

                // Nycklarna i responsen med entiteter
                Set<TIdType> dbColumnEntities = entities.keySet();

                List<TEntityType> toUpdateDbPhotos =
                        dbColumnEntities.stream().filter(t -> isNotInExclusions(photosToUpdate, t))
                                .map(entities::get)
                                .collect(Collectors.<TEntityType>toList());

                return toUpdateDbPhotos;
            }

            return null;
        }

        /***
         * Return all entities where key is specified in the keyFilter and is not among the ids given at creation
         */
        public List<TEntityType> entitiesOutsideIds(List<TIdType> keyFilter) {

            if(entities != null && ids != null && keyFilter != null) {
                // 1. Hitta ut de uuid vi ska ha entiteter på
                // 2. Skaffa alla databas entiteter av uuid

                Set<TIdType> idsToExclude = new HashSet<TIdType>(this.ids);
                Set<TIdType> filterKeys = new HashSet<TIdType>(keyFilter);

                // Nycklarna i responsen med entiteter
                Set<TIdType> dbColumnEntities = entities.keySet();

                List<TEntityType> toUpdateDbPhotos =
                        filterKeys.stream()
                                .filter(t -> dbColumnEntities.contains(t))
                                .filter(t -> isNotInExclusions(idsToExclude, t))
                                .map(entities::get)
                                .collect(Collectors.<TEntityType>toList());

                return toUpdateDbPhotos;
            }

            return null;
        }

        public static <TIdType> boolean isNotInExclusions(Set<TIdType> photosToExclude, TIdType dbKey) {
            return !photosToExclude.contains(dbKey);
        }
    }
}
