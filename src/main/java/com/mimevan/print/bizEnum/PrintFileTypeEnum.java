/*
 * Describes printable file kinds by MIME type, file extension, a coarser type group and an icon
 * address. getEnumByCode turns a MIME type into its constant, and the getters then give that
 * constant's extension, group and icon. Several constants share one group and icon; for example,
 * DOC and DOCX both belong to group "doc".
 */
package com.mimevan.print.bizEnum;

/**
 * 文件打印类型.
 */
public enum PrintFileTypeEnum {
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document","docx","doc","https://res.printservice.example/printweb/doc.png"),
    DOC("application/msword","doc","doc","https://res.printservice.example/printweb/doc.png"),
    EXCELX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","xlsx","excel","https://res.printservice.example/printweb/excel.png"),
    EXCEL("application/vnd.ms-excel","xls","excel","https://res.printservice.example/printweb/excel.png"),
    PPT("application/vnd.ms-powerpoint","ppt","ppt","https://res.printservice.example/printweb/ppt.png"),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation","pptx","ppt","https://res.printservice.example/printweb/ppt.png"),
    PDF("application/pdf","pdf","pdf","https://res.printservice.example/printweb/pdf.png"),
    JPEG("image/jpeg","jpg","image","https://res.printservice.example/printweb/image.png"),
    PNG("image/png","png","image","https://res.printservice.example/printweb/image.png"),
    TXT("text/plain","txt","text","https://res.printservice.example/printweb/txt.png")
;




    /**
     * Arguments arrive in the order code, extension, type, icon, while the fields are assigned in
     * a different order. A new constant must follow the parameter order, not the field order.
     */
    PrintFileTypeEnum(String code, String extension, String type, String icon)
    {
        this.code=code;
        this.type=type;
        this.extension=extension;
        this.icon=icon;
    }

    private final String code;
    /**
     * Group name shared across formats, such as "image" for both JPEG and PNG and "excel" for both
     * XLS and XLSX.
     */
    private final String type;
    private final String extension;
    private final String icon;

    /**
     * 根据MIME类型code来获取对应的文件类型，找不到时返回null
     */
    public static PrintFileTypeEnum getEnumByCode(String code)
    {
        for(PrintFileTypeEnum codeTypeEnum: PrintFileTypeEnum.values())
        {
            // Exact, case-sensitive match on the MIME type. "image/png" gives PNG, with extension
            // "png" and type "image", while "image/jpg" matches nothing and returns null.
            if(codeTypeEnum.code.equals(code))
            {
                return codeTypeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getExtension() {
        return extension;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }
}
