/*
 * Gson-mapped definition of a computed form variable: a name, a type string, up to two sources
 * naming other items and their variables, lists of numeric ranges that map to texts or to values,
 * and an optional specific answer. Types collects the known type strings as instance fields.
 */
package se.priratia.entities.forms.data;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.forms.ItemData;

public class VariableData extends ItemData {
    /**
     * The source id is a String here, and the three flags are boxed Booleans that stay null when
     * their keys are absent.
     */
    public class Source {
        @SerializedName("SourceId")
        private String id;

        @SerializedName("SourceVariable")
        private String variable;

        @SerializedName("CountMultiQuestionAsOne")
        private Boolean countMultiQuestionAsOne;

        @SerializedName("IncludeNumbers")
        private Boolean includeNumbers;

        @SerializedName("GetRaw")
        private Boolean raw;


        public Boolean getCountMultiQuestionAsOne() {
            return countMultiQuestionAsOne;
        }

        public String getSourceId() {
            return id;
        }
    }

    /**
     * Pairs an optional Min and Max bound with a localized text. The bounds are boxed and stay
     * null when their keys are missing, so an omitted bound can be told apart from 0.
     */
    public class TextRange {
        @SerializedName("Min")
        private Double min;

        @SerializedName("Max")
        private Double max;

        @SerializedName("Text")
        private LanguageResources text;

        public Double getMax() {
            return max;
        }

        public Double getMin() {
            return min;
        }

        public LanguageResources getText() {
            return text;
        }
    }
    /**
     * Like TextRange, but the result is a number. Value is primitive and reads as 0.0 when absent,
     * while Min and Max stay null.
     */
    public class ValueRange {
        @SerializedName("Min")
        private Double min;

        @SerializedName("Max")
        private Double max;

        @SerializedName("Value")
        private double value;

        public Double getMax() {
            return max;
        }

        public Double getMin() {
            return min;
        }

        public double getValue() {
            return value;
        }
    }
    @SerializedName("Name")
    private String name;

    @SerializedName("Type")
    private String type;

    @SerializedName("Source1")
    private Source source1;

    @SerializedName("Source2")
    private Source source2;

    @SerializedName("TextRanges")
    private TextRange[] textRanges;

    @SerializedName("ValueRanges")
    private ValueRange[] valueRanges;

    /**
     * Declared as Object, so Gson builds it from whatever JSON appears there: a string, a Double
     * for any number, a Boolean, a list or a map.
     */
    @SerializedName("SpecificAnswer")
    private Object specificAnswer;

    public String getName() {
        return name;
    }

    public Source getSource1() {
        return source1;
    }

    public Source getSource2() {
        return source2;
    }

    public Object getSpecificAnswer() {
        return specificAnswer;
    }

    public TextRange[] getTextRanges() {
        return textRanges;
    }

    public String getType() {
        return type;
    }

    public ValueRange[] getValueRanges() {
        return valueRanges;
    }

    /**
     * The six type strings are final instance fields set in the constructor, so reading one
     * requires new Types(), and all of them are lower case.
     */
    public static class Types {
        public final String valueType;
        public final String textRangeType;
        public final String valueRangeType;
        public final String diffType;
        public final String bmiType;
        public final String nrOfAnswersType;

        public Types() {
            valueType = "value";
            textRangeType = "textrange";
            valueRangeType = "valuerange";
            diffType = "diff";
            bmiType = "bmi";
            nrOfAnswersType = "nrofanswers";
        }
    }
}
