/*
 * Describes a display condition parsed by Gson: an operator string applied to two Value operands.
 * Each operand carries either a reference to a source item and variable, or a static string or
 * number, along with a Type string. The prerequisiteId is not part of the mapped keys and is
 * assigned afterwards through its setter.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class DisplayPrerequisite {
    public static class Operators {

    }
    public static class Types {

    }
    public static class Value {
        @SerializedName("SourceId")
        private UUID sourceId;

        @SerializedName("SourceVariable")
        private String sourceVariable;

        @SerializedName("StaticString")
        private String staticString;

        /**
         * Boxed so that an absent StaticNumber stays null and can be told apart from a real 0.
         */
        @SerializedName("StaticNumber")
        private Double staticNumber;

        @SerializedName("Type")
        private String type;

        public UUID getSourceId() {
            return sourceId;
        }

        public String getSourceVariable() {
            return sourceVariable;
        }

        public Double getStaticNumber() {
            return staticNumber;
        }

        public String getStaticString() {
            return staticString;
        }

        public String getType() {
            return type;
        }

        @SerializedName("IncludeNumbers")
        private boolean IncludeNumbers = false;
    }

    @SerializedName("Value1")
    private Value value1;

    @SerializedName("Operator")
    private String operator;

    @SerializedName("Value2")
    private Value value2;

    private UUID prerequisiteId;

    public String getOperator() {
        return operator;
    }

    public UUID getPrerequisiteId() {
        return prerequisiteId;
    }

    public Value getValue1() {
        return value1;
    }

    public Value getValue2() {
        return value2;
    }

    public void setPrerequisiteId(UUID prerequisiteId) {
        this.prerequisiteId = prerequisiteId;
    }
}
