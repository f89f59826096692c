/*
 * Builds an HTML reference of the scriptable classes by reflection. FindClassNames(String) gathers
 * the top-level class names under com.ZalviVik, either from a classes folder through the recursive
 * AddClassNames or from the jar's entries. It sorts the names and loads each class without
 * initializing it. For each class marked STScriptingClass, AppendClass lists the marked
 * constructors, functions and nested enums, and GetParameters formats their signatures. The page
 * is written as UTF-8 to the given path, replacing any file already there.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

//! Finds the program's scriptable classes (STScripting* annotations) and writes a reference page for them
public class STClassAnalysis
  {
    /**
     * Writes ScriptingReference.html to the working folder and prints where it went.
     */
    public static void FindClassNames() throws Exception
      {
        // The output goes to the folder the program was started from, not beside the classes or
        // jar.
        String ThePath=new File(System.getProperty("user.dir"),"ScriptingReference.html").getPath();
        ArrayList<Class> TheClasses=FindClassNames(ThePath);
        System.out.println("Wrote the scripting reference of "+TheClasses.size()+" classes to "+ThePath);
      }

    /**
     * Scans the classes folder or jar that holds this class for com.ZalviVik classes carrying
     * STScriptingClass, writes the HTML reference of their scriptable constructors, functions and
     * enums to OutputPath and returns the classes (sorted by name).
     */
    public static ArrayList<Class> FindClassNames(String OutputPath) throws Exception
      {
        ArrayList<String> TheNames=new ArrayList<String>();
        // The code source is the folder or jar this class was loaded from. Going through toURI
        // decodes escaped characters such as spaces in the path.
        File TheSource=new File(STClassAnalysis.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        if (TheSource.isDirectory())
            AddClassNames(new File(TheSource,"com/ZalviVik"),"com.ZalviVik",TheNames);
        else
          {
            try (JarFile TheJar=new JarFile(TheSource))
              {
                Enumeration<JarEntry> TheEntries=TheJar.entries();
                while (TheEntries.hasMoreElements())
                  {
                    String TheName=TheEntries.nextElement().getName();
                    // Names containing '$' are nested or anonymous classes and are skipped here;
                    // annotated nested enums are reached through their outer class in AppendClass.
                    // For example, "com/ZalviVik/App/STApp.class" loses its 6-character ".class"
                    // suffix and becomes "com.ZalviVik.App.STApp".
                    if (TheName.startsWith("com/ZalviVik/") && TheName.endsWith(".class") && TheName.indexOf('$')==-1)
                        TheNames.add(TheName.substring(0,TheName.length()-6).replace('/','.'));
                  }
              }
          }
        // Sorting makes the page and the returned list alphabetical by full name, whatever order
        // the folder listing or the jar gives.
        Collections.sort(TheNames);

        ArrayList<Class> Result=new ArrayList<Class>();
        StringBuilder ThePage=new StringBuilder("<html><head><title>Scripting Reference</title></head><body>\n<h1>Scripting Reference</h1>\n");
        for (String TheName : TheNames)
          {
            Class TheClass=null;
            // Passing false loads the class without running its static initializers, so scanning
            // does not set up every class in the program.
            try {TheClass=Class.forName(TheName,false,STClassAnalysis.class.getClassLoader());}
            catch (Throwable e) {continue;} // a class whose dependencies are not on the class path is not scriptable here
            if (TheClass.isAnnotationPresent(STScriptingClass.class))
              {
                Result.add(TheClass);
                AppendClass(ThePage,TheClass);
              }
          }
        ThePage.append("</body></html>\n");
        // Files.write creates the file or truncates an existing one before writing.
        Files.write(new File(OutputPath).toPath(),ThePage.toString().getBytes(StandardCharsets.UTF_8));
        return Result;
      }

    /**
     * Each folder level adds its name to the package, so com/ZalviVik/App/STApp.class yields
     * com.ZalviVik.App.STApp. listFiles returns null for something that is not a readable folder,
     * and that branch is then skipped.
     */
    private static void AddClassNames(File TheFolder,String ThePackage,ArrayList<String> TheNames)
      {
        File[] TheFiles=TheFolder.listFiles();
        if (TheFiles==null) return;
        for (File TheFile : TheFiles)
          {
            String TheName=TheFile.getName();
            if (TheFile.isDirectory())
                AddClassNames(TheFile,ThePackage+"."+TheName,TheNames);
            else if (TheName.endsWith(".class") && TheName.indexOf('$')==-1)
                TheNames.add(ThePackage+"."+TheName.substring(0,TheName.length()-6));
          }
      }

    private static void AppendClass(StringBuilder ThePage,Class TheClass)
      {
        ThePage.append("<h2>").append(TheClass.getSimpleName()).append("</h2>\n<p>").append(TheClass.getName()).append("</p>\n<ul>\n");
        // getDeclaredConstructors also returns non-public constructors, but only those marked
        // STScriptingConstructor are listed. Reflection gives no fixed order, so the entries
        // within a class may appear in any order.
        for (Constructor TheConstructor : TheClass.getDeclaredConstructors())
          {
            STScriptingConstructor TheAnnotation=(STScriptingConstructor)TheConstructor.getAnnotation(STScriptingConstructor.class);
            if (TheAnnotation!=null)
                ThePage.append("<li>Constructor: new ").append(TheClass.getSimpleName())
                       .append(GetParameters(TheConstructor.getParameterTypes(),TheAnnotation.Parameters())).append("</li>\n");
          }
        for (Method TheMethod : TheClass.getDeclaredMethods())
          {
            STScriptingFunction TheAnnotation=TheMethod.getAnnotation(STScriptingFunction.class);
            if (TheAnnotation!=null)
              {
                ThePage.append("<li>Function: ");
                // An empty ReturnName leaves out the result part. For example, an int method
                // GetNum with ReturnName "Count" and no parameters is listed as "Function: int
                // Count = GetNum()".
                if (!TheAnnotation.ReturnName().equals(""))
                    ThePage.append(TheMethod.getReturnType().getSimpleName()).append(" ").append(TheAnnotation.ReturnName()).append(" = ");
                ThePage.append(TheMethod.getName()).append(GetParameters(TheMethod.getParameterTypes(),TheAnnotation.Parameters())).append("</li>\n");
              }
          }
        for (Class TheNested : TheClass.getDeclaredClasses())
          {
            if (TheNested.isEnum() && TheNested.isAnnotationPresent(STScriptingEnum.class))
              {
                ThePage.append("<li>Enum: ").append(TheNested.getSimpleName()).append(" {");
                // getEnumConstants returns the constants in declaration order, so the page lists
                // them as the enum declares them.
                Object[] TheConstants=TheNested.getEnumConstants();
                for (int i=0; i<TheConstants.length; i++)
                    ThePage.append(i==0 ? " " : ", ").append(TheConstants[i]);
                ThePage.append(" }</li>\n");
              }
          }
        ThePage.append("</ul>\n");
      }

    /**
     * "(Type Name, ...)" from the parameter types and the annotation's comma-separated names
     * (a type alone where no name is given).
     */
    private static String GetParameters(Class[] TheTypes,String TheNames)
      {
        // The blank check is needed because "".split(",") gives one empty name, which would add a
        // stray space after the first type. For example, types (int,String) with names " Width,
        // Label" give "(int Width, String Label)", and names "Width" alone give "(int Width,
        // String)".
        String[] Names=TheNames.trim().isEmpty() ? new String[0] : TheNames.split(",");
        StringBuilder Result=new StringBuilder("(");
        for (int i=0; i<TheTypes.length; i++)
          {
            if (i>0) Result.append(", ");
            Result.append(TheTypes[i].getSimpleName());
            // Names beyond the number of parameter types are ignored.
            if (i<Names.length) Result.append(" ").append(Names[i].trim());
          }
        return Result.append(")").toString();
      }
  }
